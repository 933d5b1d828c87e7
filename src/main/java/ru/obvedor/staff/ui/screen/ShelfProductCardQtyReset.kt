/*
 * Cancels a quantity edit by turning edit mode off and restoring the edit text to the product's
 * stored qty, which discards any typed digits.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.runtime.MutableState
import ru.obvedor.staff.data.api.ShelfProduct

@Suppress("unused")
private class ShelfProductCardQtyReset(
    private val product: ShelfProduct,
    private val editMode: MutableState<Boolean>,
    private val qtyEdit: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        editMode.value = false
        qtyEdit.value = product.qty.toString()
    }
}
