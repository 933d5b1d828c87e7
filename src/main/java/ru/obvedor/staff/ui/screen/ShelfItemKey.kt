/*
 * Turns an index into the key computed for that list item.
 */
package ru.obvedor.staff.ui.screen

class ShelfItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
