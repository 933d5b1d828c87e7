package ru.obvedor.shop.ui.screen

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or an IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
