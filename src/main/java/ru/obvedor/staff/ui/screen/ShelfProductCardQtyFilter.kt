/*
 * Stores only the digits of the input in qtyEdit, so "-5" becomes "5" and signs are dropped.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.runtime.MutableState

@Suppress("unused")
private class ShelfProductCardQtyFilter(private val qtyEdit: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) {
        qtyEdit.value = input.filter { it.isDigit() }
    }
}
