/*
 * Lists the user's orders, fetched once through Repository.myOrders, as cards that open an order
 * by its parsed numeric id. The screen shows loading, empty or filled states, checked in that
 * order. A failed request ends in the empty state, and its message goes to onMessage.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.obvedor.shop.data.ApiResult
import ru.obvedor.shop.data.Order
import ru.obvedor.shop.data.Repository
import ru.obvedor.shop.data.toDoubleSafe
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.common.EmptyBox
import ru.obvedor.shop.ui.common.LoadingBox
import ru.obvedor.shop.ui.common.formatPrice
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.darkInk
import ru.obvedor.shop.ui.theme.surfaceWhite
import ru.obvedor.shop.ui.theme.warmGrey

/** Мои заказы: номер, дата, статус и сумма; нажатие открывает заказ. */
@Composable
fun OrdersScreen(onOpenOrder: (Int) -> Unit, onMessage: (String) -> Unit) {
    val repo = remember { Repository() }
    var orders by remember { mutableStateOf<List<Order>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // Runs once per entry into composition; leaving the screen and returning fetches again.
    LaunchedEffect(Unit) {
        // On an error the list stays empty and only the message is reported.
        when (val r = repo.myOrders()) {
            is ApiResult.Ok -> orders = r.data.orders ?: emptyList()
            is ApiResult.Err -> onMessage(r.message)
        }
        // Cleared after both outcomes, so the spinner does not stay after a failure.
        loading = false
    }
    // Order of checks matters: the list is still empty while loading, so checking emptiness first
    // would flash "Заказов пока нет" before the data arrives.
    if (loading) LoadingBox()
    else if (orders.isEmpty()) EmptyBox("Заказов пока нет")
    else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keys must be unique in the list; the order id is used, with an empty string when it is
        // missing.
        items(orders, key = { it.id ?: "" }) { o ->
            Card(
                Modifier.fillMaxWidth().clickable { onOpenOrder(o.id.toIntSafe()) },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = surfaceWhite),
            ) {
                Column(Modifier.padding(14.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        // A missing id shows as "Заказ №" with nothing after it.
                        Text("Заказ №${o.id ?: ""}", color = darkInk, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        StatusBadge(o.status)
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(o.createdAt.orEmpty(), color = warmGrey, fontSize = 13.sp)
                        // The total arrives as a string, is parsed to Double and is formatted like
                        // other prices, e.g. "4 500 ₽".
                        Text(formatPrice(o.total.toDoubleSafe()), color = burgundy, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}
