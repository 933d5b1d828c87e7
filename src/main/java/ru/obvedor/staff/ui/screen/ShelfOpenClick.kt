/*
 * A no-argument callback that passes the captured product's id to onOpenProduct.
 */
package ru.obvedor.staff.ui.screen

import ru.obvedor.staff.data.api.ShelfProduct

internal class ShelfOpenClick(private val onOpenProduct: (Int) -> Unit, private val p: ShelfProduct) : () -> Unit {
    override fun invoke() {
        onOpenProduct(p.product_id)
    }
}
