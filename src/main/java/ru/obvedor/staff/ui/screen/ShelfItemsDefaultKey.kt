/*
 * A key function that returns null for every item it gets.
 */
package ru.obvedor.staff.ui.screen

object ShelfItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
