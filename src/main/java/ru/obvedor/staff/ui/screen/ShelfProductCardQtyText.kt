/*
 * Shows a shelf product's quantity as bold, primary-colored text with the piece suffix, so a qty
 * of 12 renders as "12 шт.".
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obvedor.staff.data.api.ShelfProduct

@Composable
fun ShelfProductCardQtyText(product: ShelfProduct) {
    // The text reads product.qty directly, so it shows the stored value and never an unsaved edit
    // held in qtyEdit.
    Text(
        text = "${product.qty} шт.",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
}
