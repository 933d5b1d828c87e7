/*
 * Stores only the digits of the input in qty, so "1a2" becomes "12".
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.runtime.MutableState

@Suppress("unused")
private class AddProductToShelfQtyFilter(private val qty: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) {
        qty.value = input.filter { it.isDigit() }
    }
}
