/*
 * Draws one chip per lazy-list index and passes selected as true when the chip's text equals the
 * shared selectedColor. A click stores that color in selectedColor.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ColorChipItem(
    private val items: List<String>,
    private val selectedColor: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val c = items[index]
        ChoiceChip(
            text = c,
            selected = selectedColor.value == c,
            onClick = remember(c) { ColorSelectAction(c, selectedColor) },
        )
    }
}
