/*
 * Loads dashboard figures from the API once and shows them as a two-column grid of metric cards,
 * followed by a stock summary for each warehouse. DashboardScreen keeps three remembered values
 * (the response, a loading flag and an error message) that one launched effect fills in. The
 * layout then picks a spinner, an error text or the content based on them. StatCard draws a single
 * metric and switches to error colours when its warn flag is set.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.NewReleases
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Warehouse
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.DashboardResponse

@Composable
fun DashboardScreen() {
    // The response stays null until the request succeeds. Loading starts true so that the first
    // frame shows the spinner rather than an empty screen.
    var resp by remember { mutableStateOf<DashboardResponse?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // The Unit key means the request starts once, when the screen enters composition.
    // Recomposition does not run it again.
    LaunchedEffect(Unit) {
        // Any throwable is caught and only its message is kept. The finally block clears loading
        // whether the call succeeds or fails, so the spinner never stays up after the call ends.
        try { resp = ApiClient.api.dashboard() } catch (e: Throwable) { error = e.message } finally { loading = false }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("Дашборд", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(12.dp))
        // Loading is checked before error, and error before content. If the response or its stats
        // are null, nothing appears under the title. The grid sits inside a vertically scrolling
        // column, so its heightIn(max = 700.dp) bound is what lets Compose measure it.
        if (loading) CircularProgressIndicator()
        else if (error != null) Text("Ошибка: $error", color = MaterialTheme.colorScheme.error)
        else resp?.stats?.let { s ->
            LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.heightIn(max = 700.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                item { StatCard("Новые заказы", s.orders_new.toString(), Icons.Outlined.NewReleases) }
                item { StatCard("Заказов за месяц", s.orders_month.toString(), Icons.Outlined.Receipt) }
                // toInt drops the fractional part of the revenue, so 12345.9 appears as "12345 ₽".
                item { StatCard("Выручка / 30 дн.", "${s.revenue_month.toInt()} ₽", Icons.Outlined.Payments) }
                item { StatCard("Активных товаров", s.products_total.toString(), Icons.Outlined.Inventory2) }
                item { StatCard("Покупателей", s.users_total.toString(), Icons.Outlined.People) }
                // Only this card can warn. A low_stock of 0 keeps normal colours, while 3 turns
                // the card red.
                item { StatCard("Мало на складе", s.low_stock.toString(), Icons.Outlined.Warning, warn = s.low_stock > 0) }
            }
            Spacer(Modifier.height(20.dp))
            Text("По складам", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            // The warehouse list is drawn only inside the stats branch. A null list leaves the
            // heading with no cards below it.
            resp?.warehouses?.forEach { w ->
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp), shape = RoundedCornerShape(12.dp)) {
                    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.Warehouse, null, tint = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(12.dp))
                        // weight(1f) lets the name column take the free width, which pushes the
                        // total quantity to the right edge.
                        Column(Modifier.weight(1f)) {
                            Text(w.name, fontWeight = FontWeight.SemiBold)
                            Text("${w.items} позиций", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                        Text("${w.total_qty} шт", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
    }
}

@Composable
private fun StatCard(label: String, value: String, icon: ImageVector, warn: Boolean = false) {
    // When warn is set, the container uses errorContainer and the icon and value use error.
    // Otherwise the card uses surface, and the icon and value use primary.
    Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = if (warn) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.surface)) {
        Column(Modifier.fillMaxWidth().padding(14.dp)) {
            Icon(icon, null, tint = if (warn) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(8.dp))
            // The number is drawn large and heavy above its smaller label.
            Text(value, color = if (warn) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary, fontSize = 22.sp, fontWeight = FontWeight.Black)
            Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
}
