/*
 * Draws one chip per lazy-list index and passes selected as true when the chip's text equals the
 * shared selectedSize. A click stores that size in selectedSize.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class SizeChipItem(
    private val items: List<String>,
    private val selectedSize: MutableState<String>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val s = items[index]
        ChoiceChip(
            text = s,
            selected = selectedSize.value == s,
            onClick = remember(s) { SizeSelectAction(s, selectedSize) },
        )
    }
}
