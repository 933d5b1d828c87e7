/*
 * Turns a lazy-list index into the content type of the size there.
 */
package ru.obvedor.shop.ui.screen

class SizeItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
