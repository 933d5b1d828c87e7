/*
 * Returns a cart item's own key as its identity.
 */
package ru.obvedor.shop.ui.screen

import ru.obvedor.shop.data.CartItem

internal class CartItemKeyLambda : Function1<CartItem, Any> {
    override fun invoke(item: CartItem): Any {
        return item.key
    }
}
