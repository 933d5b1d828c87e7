package ru.obvedor.shop.ui.screen

/**
 * Maps an index to its item's key; index must be within items, or an IndexOutOfBoundsException is
 * thrown.
 */
private class ItemKeyAt(
    val key: Function1<Any?, Any?>,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this.key.invoke(this.items[index])
    }
}
