/*
 * Shows a list of orders filtered by status and, for admins, by assembly location, and opens an
 * order when its card is tapped. OrdersScreen holds in remembered state the filters, the admin
 * flag, the user's own location, the list, the loading flag and the error. A LaunchedEffect keyed
 * on the two filters refetches through ApiClient whenever either chip selection changes. The
 * response decides whether the location chip row appears or only the user's own location as text.
 * OrderRow draws one card per order, with statusLabel and statusColor rendering its status.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.Order

/**
 * Pairs of the status code sent to the server and its chip label; the first code equals the
 * initial value of filter, so its chip starts selected.
 */
private val STATUSES = listOf(
    "" to "Все", "new" to "Новые", "confirmed" to "Подтв.",
    "in_work" to "В работе", "shipped" to "Отгр.", "delivered" to "Доставлены",
    "cancelled" to "Отмена",
)

// Фильтр по складу/точке сборки (доступен только админу).
private val LOCATION_FILTERS = listOf(
    "" to "Все склады", "warehouse" to "Кохма", "rio" to "РИО",
)

/**
 * Any code not listed, including an unexpected server value, falls back to the else color instead
 * of failing.
 */
fun statusColor(s: String): Color = when (s) {
    "new" -> Color(0xFFE65100)
    "confirmed" -> Color(0xFF1976D2)
    "in_work" -> Color(0xFF6A1B9A)
    "shipped" -> Color(0xFF0277BD)
    "delivered" -> Color(0xFF2E7D32)
    "cancelled" -> Color(0xFF9E9E9E)
    else -> Color(0xFF555555)
}

/**
 * Unlisted codes show as the raw code itself, so a status "returned" would display as "returned".
 */
fun statusLabel(s: String) = when (s) {
    "new" -> "Новый"; "confirmed" -> "Подтверждён"; "in_work" -> "В работе"
    "shipped" -> "Отгружен"; "delivered" -> "Доставлен"; "cancelled" -> "Отменён"; else -> s
}

@Composable
fun OrdersScreen(onOpen: (Int) -> Unit) {
    var filter by remember { mutableStateOf("") }
    var location by remember { mutableStateOf("") }
    // isAdmin and myLocation keep these defaults until the first successful response, so no
    // location row or label is shown during the first load.
    var isAdmin by remember { mutableStateOf(false) }
    var myLocation by remember { mutableStateOf("") }
    var items by remember { mutableStateOf<List<Order>>(emptyList()) }
    // Starts true so the spinner shows before the first response arrives.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on filter and location, so a chip tap that changes either cancels the running request
    // and starts a new one.
    LaunchedEffect(filter, location) {
        loading = true; error = null
        // runCatching also catches CancellationException, hence the check in onFailure.
        runCatching { ApiClient.api.ordersList(status = filter, location = location) }
            .onSuccess {
                items = it.items
                isAdmin = it.is_admin
                myLocation = it.my_location
            }
            .onFailure { if (it is CancellationException) throw it; error = it.message }
        // Reached after success or an ordinary failure but not after cancellation; the replacing
        // effect sets loading to true itself.
        loading = false
    }

    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Selection is an exact code match; tapping the already selected chip writes the same
            // value, so the effect keys do not change and nothing is refetched.
            STATUSES.forEach { (code, label) ->
                FilterChip(
                    selected = filter == code,
                    onClick = { filter = code },
                    label = { Text(label, fontSize = 12.sp) },
                )
            }
        }
        // Фильтр по складу — только для админа; остальным показываем
        // только их склад, без переключения.
        if (isAdmin) {
            Spacer(Modifier.height(6.dp))
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Same selection rule as the status chips; only this row changes location, so
                // non-admins always request with its initial value.
                LOCATION_FILTERS.forEach { (code, label) ->
                    FilterChip(
                        selected = location == code,
                        onClick = { location = code },
                        label = { Text(label, fontSize = 12.sp) },
                    )
                }
            }
        } else if (myLocation.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(
                "Ваш склад: ${locationLabel(myLocation)}",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.height(10.dp))

        // The spinner shows only while the list is empty; during a refetch the old list stays
        // visible instead.
        if (loading && items.isEmpty()) CircularProgressIndicator()
        // Shown above the list, so an error and a previously loaded list can appear together.
        error?.let { Text("Ошибка: $it", color = MaterialTheme.colorScheme.error) }

        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items are keyed by order id, so ids in a response must be unique; LazyColumn throws
            // on duplicate keys.
            items(items, key = { it.id }) { o ->
                OrderRow(o) { onOpen(o.id) }
            }
        }
    }
}

@Composable
private fun OrderRow(o: Order, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("№${o.id}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(8.dp))
                // Декоративный чип статуса, не кликабелен.
                AssistChip(
                    onClick = {},
                    label = { Text(statusLabel(o.status), color = statusColor(o.status), fontSize = 11.sp) },
                    enabled = false,
                )
                // The weighted spacer takes the remaining width, pushing the total to the right
                // edge of the card.
                Spacer(Modifier.weight(1f))
                // toInt() drops any fractional part, so a total of 1499.9 shows as "1499 ₽".
                Text("${o.total.toInt()} ₽", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(4.dp))
            // A blank name shows the placeholder; the phone, date and location lines below are
            // omitted entirely when blank.
            Text(o.client_name.ifBlank { "Клиент не указан" }, fontWeight = FontWeight.SemiBold)
            if (o.client_phone.isNotBlank())
                Text(o.client_phone, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            if (o.created_at.isNotBlank())
                Text(o.created_at, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            if (o.assembly_location.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    "🏬 ${locationLabel(o.assembly_location)}",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
