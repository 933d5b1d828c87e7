/*
 * Maps a list index to the content type of the item there, and an out-of-range index throws.
 */
package ru.obvedor.shop.ui.screen

private class ItemTypeAt(
    val contentType: Function1<Any?, Any?>,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items[index])
    }
}
