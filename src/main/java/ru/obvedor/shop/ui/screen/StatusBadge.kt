/*
 * Renders an order status as small bold white text on a rounded coloured pill, padded so the
 * colour extends past the text.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obvedor.staff.ui.screen.statusColor
import ru.obvedor.staff.ui.screen.statusLabel

/** Плашка статуса заказа; подписи и цвета те же, что в панели сотрудника. */
@Composable
fun StatusBadge(status: String?) {
    // A null status is passed on as an empty string, so both helpers always receive a non-null
    // code.
    val s = status.orEmpty()
    Text(
        statusLabel(s), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.background(statusColor(s), RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 4.dp),
    )
}
