/*
 * Callback that sets the bound item's quantity in the cart store to one less than the quantity
 * captured with it.
 */
package ru.obvedor.shop.ui.screen

import ru.obvedor.shop.data.CartItem
import ru.obvedor.shop.data.CartStore

internal class DecrementQtyAction(
    val item: CartItem,
) : Function0<Unit> {
    override fun invoke() {
        CartStore.setQty(
            this.item.key,
            this.item.qty - 1,
        )
    }
}
