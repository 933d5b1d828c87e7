/*
 * Draws a fixed caption on a slider item as a single Text.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Надпись на элементе слайдера */
private class SliderLabel(private val label: String) {
    @Composable
    operator fun invoke() {
        // The text is 10 sp, bold and white, with 8 dp of padding on the sides and 3 dp above and
        // below. No background is drawn here, so it shows on whatever lies behind it.
        Text(label, Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}
