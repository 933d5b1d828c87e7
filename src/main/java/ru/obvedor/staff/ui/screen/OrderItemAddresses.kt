/*
 * Renders where one order item is stored, as a small heading followed by one row per address
 * entry. Each row has the place text on the left and the quantity on the right. It reads only the
 * item passed in and keeps no state.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obvedor.staff.data.api.OrderItem

/** Места хранения позиции заказа. */
internal class OrderItemAddresses(private val item: OrderItem) {

@Composable
operator fun ColumnScope.invoke() {
    Column(modifier = Modifier.padding(8.dp)) {
        Text(
            text = "Где лежит:",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // An empty addresses list leaves only the heading visible.
        item.addresses.forEach { a ->
            Row(modifier = Modifier.fillMaxWidth().padding(top = 2.dp)) {
                // Weight 1f gives the place text all the width the quantity leaves, and a blank
                // address falls back to warehouse_name.
                Text(
                    text = a.address.ifBlank { a.warehouse_name },
                    modifier = Modifier.weight(1f),
                    fontSize = 12.sp,
                )
                // Quantity is shown as is, with the suffix in the primary color, so qty 3 reads "3
                // шт".
                Text(
                    text = "${a.qty} шт",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

}
