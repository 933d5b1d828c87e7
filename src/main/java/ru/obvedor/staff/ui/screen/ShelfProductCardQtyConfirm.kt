/*
 * Confirms an edited quantity: it parses the text, passes the number to onUpdateQty, then leaves
 * edit mode.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.runtime.MutableState

@Suppress("unused")
private class ShelfProductCardQtyConfirm(
    private val onUpdateQty: (Int) -> Unit,
    private val qtyEdit: MutableState<String>,
    private val editMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Empty or overflowing text gives null, which is sent as 0.
        val q = qtyEdit.value.toIntOrNull() ?: 0
        onUpdateQty(q)
        editMode.value = false
    }
}
