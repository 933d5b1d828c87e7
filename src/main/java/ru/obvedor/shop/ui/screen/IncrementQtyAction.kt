/*
 * Callback that sets the bound item's quantity in the cart store to one more than the quantity
 * captured with it.
 */
package ru.obvedor.shop.ui.screen

import ru.obvedor.shop.data.CartItem
import ru.obvedor.shop.data.CartStore

internal class IncrementQtyAction(
    val item: CartItem,
) : Function0<Unit> {
    override fun invoke() {
        CartStore.setQty(
            this.item.key,
            this.item.qty + 1,
        )
    }
}
