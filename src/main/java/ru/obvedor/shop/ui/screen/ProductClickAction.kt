/*
 * Callback that passes the bound cart item's product id to the given product handler.
 */
package ru.obvedor.shop.ui.screen

import ru.obvedor.shop.data.CartItem

internal class ProductClickAction(
    val onProduct: Function1<Int, Unit>,
    val item: CartItem,
) : Function0<Unit> {
    override fun invoke() {
        this.onProduct.invoke(this.item.productId)
    }
}
