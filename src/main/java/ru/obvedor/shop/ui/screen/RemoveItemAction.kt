/*
 * Callback that removes the bound item from the cart store by its key.
 */
package ru.obvedor.shop.ui.screen

import ru.obvedor.shop.data.CartItem
import ru.obvedor.shop.data.CartStore

internal class RemoveItemAction(
    val item: CartItem,
) : Function0<Unit> {
    override fun invoke() {
        CartStore.remove(this.item.key)
    }
}
