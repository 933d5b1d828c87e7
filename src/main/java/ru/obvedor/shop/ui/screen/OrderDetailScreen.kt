/*
 * Shows the details of one order, fetched by its id through Repository.myOrder. The fetched order,
 * its items, a loading flag and an error message are held as local remembered state. The screen
 * then shows a loading box, an error box, a not-found box, or the scrollable detail view. The
 * detail view has a header with id and status, optional info rows, a card listing the items with
 * line totals, and the order total.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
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
import ru.obvedor.shop.AppViewModel
import ru.obvedor.shop.data.ApiResult
import ru.obvedor.shop.data.Order
import ru.obvedor.shop.data.OrderItem
import ru.obvedor.shop.data.Repository
import ru.obvedor.shop.data.toDoubleSafe
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.common.ErrorBox
import ru.obvedor.shop.ui.common.LoadingBox
import ru.obvedor.shop.ui.common.formatPrice
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.borderCol
import ru.obvedor.shop.ui.theme.darkInk
import ru.obvedor.shop.ui.theme.surfaceWhite
import ru.obvedor.shop.ui.theme.warmGrey

@Composable
fun OrderDetailScreen(vm: AppViewModel, orderId: Int, onMessage: (String) -> Unit) {
    // Remembered, so one Repository is created when the screen enters composition and reused
    // across recompositions.
    val repo = remember { Repository() }
    var order by remember { mutableStateOf<Order?>(null) }
    var items by remember { mutableStateOf<List<OrderItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on orderId, so a new id cancels any running load and starts another. Loading and error
    // are reset first so an earlier failure does not hide the new result.
    LaunchedEffect(orderId) {
        loading = true; error = null
        when (val r = repo.myOrder(orderId)) {
            is ApiResult.Ok -> { order = r.data.order; items = r.data.items ?: emptyList() }
            is ApiResult.Err -> error = r.message
        }
        // Runs after either branch, so the when below always moves past LoadingBox once the call
        // returns.
        loading = false
    }

    when {
        // Branch order matters: loading wins over a stale error, and an Ok response whose order is
        // null falls through to the not-found box.
        loading -> LoadingBox()
        // The non-null assertion is needed because a delegated var cannot be smart-cast after the
        // null check.
        error != null -> ErrorBox(error!!)
        order == null -> ErrorBox("Заказ не найден")
        else -> {
            val o = order!!
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
            ) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // A null id renders as "Заказ №" with no number.
                    Text("Заказ №${o.id ?: ""}", fontSize = 20.sp, fontWeight = FontWeight.SemiBold, color = darkInk)
                    StatusBadge(o.status)
                }
                if (!o.createdAt.isNullOrBlank()) Text(o.createdAt, color = warmGrey, fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp))

                InfoRow("Способ доставки", o.shippingMethod)
                InfoRow("Способ оплаты", o.paymentMethod)
                // Shown only when the tracking number is non-blank. A non-null carrier is
                // prepended with ": ", so carrier X and number 123 give "X: 123", while a null
                // carrier gives just "123".
                if (!o.trackingNumber.isNullOrBlank()) InfoRow("Трек-номер", listOfNotNull(o.trackingCarrier, o.trackingNumber).joinToString(": "))

                Text("Состав заказа", color = burgundy, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 18.dp, bottom = 8.dp))
                Card(
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = surfaceWhite),
                    elevation = CardDefaults.cardElevation(2.dp),
                    border = BorderStroke(1.dp, borderCol),
                ) {
                    Column(Modifier.padding(12.dp)) {
                        // The divider goes before every item except the first, so it only
                        // separates items. An empty list leaves an empty card.
                        items.forEachIndexed { idx, it ->
                            if (idx > 0) HorizontalDivider(Modifier.padding(vertical = 8.dp))
                            val qty = it.qty.toIntSafe()
                            val price = it.price.toDoubleSafe()
                            Column {
                                Text(it.name ?: "", color = darkInk, fontWeight = FontWeight.Medium)
                                // Inside each let, `it` is the size or colour string, not the
                                // item. Size "M" with a blank colour gives "Размер: M", and with
                                // both missing the result is empty, so the next line is skipped.
                                val variant = listOfNotNull(it.size?.takeIf { s -> s.isNotBlank() }?.let { "Размер: $it" },
                                    it.color?.takeIf { c -> c.isNotBlank() }?.let { "Цвет: $it" }).joinToString("  ")
                                if (variant.isNotBlank()) Text(variant, color = warmGrey, fontSize = 12.sp)
                                Row(Modifier.fillMaxWidth().padding(top = 2.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                                    // The line total is computed here from the parsed values, so
                                    // qty 2 at price 150.0 shows 300.0.
                                    Text("${formatPrice(price)} × $qty", color = warmGrey, fontSize = 13.sp)
                                    Text(formatPrice(qty * price), color = burgundy, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }
                }

                Row(Modifier.fillMaxWidth().padding(top = 16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Итого:", color = darkInk, fontSize = 16.sp)
                    // The total comes from the order's own total field, not from summing the line
                    // totals above.
                    Text(formatPrice(o.total.toDoubleSafe()), color = burgundy, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String?) {
    // A null or blank value drops the whole row, label included, so absent shipping or payment
    // methods leave no empty line.
    if (value.isNullOrBlank()) return
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = warmGrey, fontSize = 14.sp)
        Text(value, color = darkInk, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
