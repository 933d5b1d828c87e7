/*
 * Holds helpers shared by the staff order screens. These are the fixed status list with labels and
 * ARGB colours, a short toast, and an order summary block. changeLocation works on the caller's
 * Compose state through the MutableState holders it receives. It sends the new location and
 * reports the result by toast, and only after a success does it re-read the order and its items
 * into that state.
 */
package ru.obvedor.staff.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.Order
import ru.obvedor.staff.data.api.OrderItem

/** Статус заказа для меню смены: код (как в фильтрах OrdersScreen), подпись, цвет ARGB. */
internal class OrderStatus(val id: String, val label: String, val color: Int)

/**
 * Built once when the file's top-level values are initialised. The colours are stored as ARGB ints
 * via toArgb, and the order of codes here is the order of the list.
 */
internal val ORDER_STATUSES = listOf("new", "confirmed", "in_work", "shipped", "delivered", "cancelled")
    .map { OrderStatus(it, statusLabel(it), statusColor(it).toArgb()) }

internal fun toast(ctx: Context, text: String) = Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show()

/** Шапка заказа: номер, статус, дата, клиент, контакты, адрес, комментарий, итог. */
@Composable
internal fun OrderSummary(o: Order) {
    Column(Modifier.fillMaxWidth().padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("№${o.id}", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text(statusLabel(o.status), color = statusColor(o.status), fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(6.dp))
        // Only non-blank fields are shown, so an order without an e-mail or a comment simply has
        // fewer lines.
        listOf("Дата" to o.created_at, "Клиент" to o.client_name, "Телефон" to o.client_phone,
            "E-mail" to o.client_email, "Адрес" to o.address, "Комментарий" to o.comment)
            .filter { it.second.isNotBlank() }
            .forEach { (k, v) -> Text("$k: $v", fontSize = 13.sp) }
        Spacer(Modifier.height(6.dp))
        // toInt truncates toward zero, so a total of 1499.9 prints as 1499 ₽.
        Text("Итого: ${o.total.toInt()} ₽", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun LocationLabel(label: String) = Text(label)

/** Шаг меню локаций: сменить локацию (если другая), сообщить и перечитать заказ. */
internal suspend fun changeLocation(
    order: Order, code: String, ctx: Context, label: String, orderId: Int,
    loading: MutableState<Boolean>, orderState: MutableState<Order?>,
    items: MutableState<List<OrderItem>>, error: MutableState<String?>,
) {
    // Choosing the current location does nothing: there is no request, no toast and no reload.
    if (code == order.assembly_location) return
    try {
        ApiClient.api.orderSetLocation(id = orderId, location = code)
        toast(ctx, "Локация изменена на $label")
    } catch (e: Throwable) { toast(ctx, "Ошибка: ${e.message}"); return }
    // This is reached only after the change succeeded; a failed change returns above without
    // touching the loading or error state.
    loading.value = true
    try {
        val r = ApiClient.api.orderGet(id = orderId)
        // The order and its items are replaced together from the same reply.
        orderState.value = r.order
        items.value = r.items
    } catch (e: Throwable) { error.value = e.message } finally { loading.value = false }
}
