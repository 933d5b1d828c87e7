/*
 * Turns a list index into the content type of the item at that index.
 */
package ru.obvedor.shop.ui.screen

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
