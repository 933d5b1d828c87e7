/*
 * Turns a lazy-list index into the key of the size there.
 */
package ru.obvedor.shop.ui.screen

class SizeItemKey(
    private val key: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
