/*
 * Tap handler that converts the product's id to an int and passes it to the product callback.
 */
package ru.obvedor.shop.ui.screen

import ru.obvedor.shop.data.Product
import ru.obvedor.shop.data.toIntSafe

private class ProductTapAction(
    private val onProduct: (Int) -> Unit,
    private val product: Product
) : () -> Unit {
    override fun invoke() = onProduct(product.id.toIntSafe())
}
