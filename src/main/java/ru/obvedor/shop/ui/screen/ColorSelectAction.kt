/*
 * Click action for a color chip. It writes its color into the shared selection state and replaces
 * any earlier choice.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.runtime.MutableState

internal class ColorSelectAction(
    private val c: String,
    private val selectedColor: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedColor.value = c
    }
}
