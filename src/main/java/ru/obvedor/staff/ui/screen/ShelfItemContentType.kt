/*
 * Turns an index into the content type computed for that list item.
 */
package ru.obvedor.staff.ui.screen

class ShelfItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
