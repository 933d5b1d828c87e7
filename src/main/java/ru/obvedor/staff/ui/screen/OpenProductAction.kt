/*
 * Acts as a no-argument click callback that opens the item's product card by passing product_id to
 * onOpenProduct.
 */
package ru.obvedor.staff.ui.screen

import ru.obvedor.staff.data.api.OrderItem

/** Открытие карточки товара. */
internal class OpenProductAction(
    private val item: OrderItem,
    private val onOpenProduct: (Int) -> Unit,
) : () -> Unit {
            override fun invoke() {
                // An id of zero or below makes the click do nothing.
                if (item.product_id > 0) onOpenProduct(item.product_id)
            }
}
