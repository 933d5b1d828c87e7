/*
 * Click action for a size chip. It writes its size into the shared, non-null selection state and
 * replaces the previous size.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.runtime.MutableState

internal class SizeSelectAction(
    private val s: String,
    private val selectedSize: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedSize.value = s
    }
}
