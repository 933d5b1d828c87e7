/*
 * Draws a shelf header row: a pin emoji, then a column with the shelf address and a green summary
 * of how many entries the shared products state holds and their summed quantity. As a composable
 * function object taking ColumnScope, it can be passed wherever column content is expected.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obvedor.staff.data.api.ShelfProduct

/**
 * Reads products.value during composition, so putting a new list into this state recomposes the
 * summary, while addr stays fixed for the instance.
 */
internal class ShelfCardContent(
    private val addr: String,
    private val products: MutableState<List<ShelfProduct>>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Centering children vertically lines the emoji up with the two-line text block.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "📍", fontSize = 20.sp)
            Spacer(modifier = Modifier.width(8.dp))
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier,
            ) {
                // An empty list gives 0 positions and 0 units; quantities 3 and 5 give 2
                // positions, total 8.
                Text(text = "Адрес полки: $addr", fontWeight = FontWeight.SemiBold)
                // Number of positions and total quantity on the shelf
                Text(
                    text = "Товаров на полке: ${products.value.size} позиций, итого ${products.value.sumOf { it.qty }} шт.",
                    fontSize = 12.sp,
                    color = Color(0xFF388E3C),
                )
            }
        }
    }
}
