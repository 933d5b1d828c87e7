/*
 * Shows one order fetched by id through ApiClient.api.orderGet, with a summary card, optional
 * status and location menus, and one card per order line. Four remembered values (order, items,
 * loading, error) are filled only by the local load function. LaunchedEffect runs load on entry,
 * and each successful status or location change runs it again, so new values appear only after the
 * server returns them. The status menu depends on Session.canEdit() and the location menu on
 * Session.isAdmin; both send requests in the composition's coroutine scope and report with toast.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.Session
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.Order
import ru.obvedor.staff.data.api.OrderItem

// Локации заказа: код → подпись.
internal val LOCATIONS = listOf(
    "" to "Не распределён",
    "warehouse" to "Кохма (склад)",
    "rio" to "РИО"
)
/**
 * Codes are matched against LOCATIONS first, and an unknown code falls back to the unassigned
 * label. For example, "rio" gives "РИО" and "abc" gives "Не распределён". An unassigned order's
 * empty location matches the first entry.
 */
fun locationLabel(s: String) =
    LOCATIONS.firstOrNull { it.first == s }?.second
        ?: when (s) { "warehouse" -> "Кохма"; "rio" -> "РИО"; else -> "Не распределён" }

/**
 * Экран заказа: шапка заказа, кнопка смены статуса,
 * выбор локации (для админа), строки заказа.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDetailScreen(
    orderId: Int,
    onBack: () -> Unit,
    onOpenProduct: (Int) -> Unit
) {
    // order stays null until the first successful orderGet; order and items are always replaced
    // together from the same response.
    var order by remember { mutableStateOf<Order?>(null) }
    var items by remember { mutableStateOf<List<OrderItem>>(emptyList()) }
    // Starts true so the first frame shows the spinner instead of an empty body before
    // LaunchedEffect has run.
    var loading by remember { mutableStateOf(true) }
    // Set only by load's catch; an exception without a message is stored as the fallback text
    // "Ошибка".
    var error by remember { mutableStateOf<String?>(null) }
    var menuOpen by remember { mutableStateOf(false) }
    var locMenuOpen by remember { mutableStateOf(false) }
    // Read here during composition because the click handlers that show toasts run outside
    // composition, where LocalContext cannot be read.
    val ctx = LocalContext.current
    // The scope is tied to this composable's lifetime, so a status or location request still
    // running when the screen leaves composition is cancelled.
    val scope = rememberCoroutineScope()

    // Declared inside the composable so it can write the remembered state directly; it is suspend
    // because LaunchedEffect and the click handlers' coroutines both await it.
    suspend fun load() {
        // On a reload this swaps the whole body for the spinner until the reply arrives, so the
        // menus and line cards vanish briefly after each change.
        loading = true
        try {
            // If orderGet throws, order and items keep their previous values; the finally clause
            // clears loading on both paths.
            val r = ApiClient.api.orderGet(id = orderId)
            order = r.order
            items = r.items
        } catch (e: Throwable) { error = e.message ?: "Ошибка" } finally { loading = false }
    }
    // Keyed on orderId, so the fetch runs once on entry and reruns, cancelling the earlier run, if
    // the screen is recomposed with a different id.
    LaunchedEffect(orderId) { load() }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Заказ #$orderId", fontWeight = FontWeight.SemiBold) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primary,
                titleContentColor = MaterialTheme.colorScheme.onPrimary,
                navigationIconContentColor = MaterialTheme.colorScheme.onPrimary
            )
        )
    }) { pad ->
        Column(
            Modifier
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // Branch order matters: loading wins over error, and error wins over content, so
            // loading=true with an error already set still shows only the spinner.
            when {
                loading -> CircularProgressIndicator()
                error != null -> Text("Ошибка: $error", color = MaterialTheme.colorScheme.error)
                else -> {
                    // If order is still null when neither loading nor error is set, return@Column
                    // ends the column's content and nothing below is drawn.
                    val o = order ?: return@Column
                    Card(shape = RoundedCornerShape(12.dp)) { OrderSummary(o) }
                    // The status menu is offered only when Session.canEdit() is true. The location
                    // picker below uses the stricter Session.isAdmin check.
                    if (Session.canEdit()) {
                        Spacer(Modifier.height(12.dp))
                        Box {
                            // menuOpen is only a flag; the DropdownMenu reads it and its dismiss
                            // callback resets it.
                            OutlinedButton(onClick = { menuOpen = true }, Modifier.fillMaxWidth()) {
                                Text("Сменить статус")
                            }
                            DropdownMenu(menuOpen, { menuOpen = false }) {
                                // One item per ORDER_STATUSES entry, each drawn in its own colour;
                                // unlike the location menu, the current status is not skipped.
                                ORDER_STATUSES.forEach { s ->
                                    DropdownMenuItem(
                                        text = { Text(s.label, color = Color(s.color)) },
                                        onClick = {
                                            menuOpen = false
                                            scope.launch {
                                                // A failure from orderSetStatus gives an error toast
                                                // and skips the reload. A failure during the reload
                                                // is caught inside load and shown as the screen
                                                // error.
                                                try { ApiClient.api.orderSetStatus(
                                                    id = orderId, status = s.id)
                                                    toast(ctx, "Статус: ${s.label}"); load()
                                                } catch (e: Throwable) { toast(ctx, "Ошибка: ${e.message}") }
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }
                    // Локация заказа (direction) — только админу
                    if (Session.isAdmin) {
                        Spacer(Modifier.height(8.dp))
                        Box {
                            OutlinedButton(onClick = { locMenuOpen = true }, Modifier.fillMaxWidth()) {
                                // An empty location is shown as unassigned.
                                Text("Локация: ${locationLabel(o.assembly_location)}")
                                Spacer(Modifier.width(6.dp))
                                Icon(Icons.Outlined.ChevronRight, contentDescription = null)
                            }
                            DropdownMenu(locMenuOpen, { locMenuOpen = false }) {
                                // Picking the location the order already has only closes the menu
                                // and sends no request.
                                LOCATIONS.forEach { (code, label) ->
                                    DropdownMenuItem(
                                        text = { Text(label) },
                                        onClick = {
                                            if (code != o.assembly_location) {
                                                // The menu is closed in both branches; here it is
                                                // closed before the request is sent.
                                                locMenuOpen = false
                                                scope.launch {
                                                    try {
                                                        ApiClient.api.orderSetLocation(
                                                            id = orderId, location = code
                                                        )
                                                        // label comes from the picked entry, e.g. picking
                                                        // "rio" toasts "Локация изменена на РИО"; the reload
                                                        // then updates o.assembly_location and with it the
                                                        // button text.
                                                        toast(ctx, "Локация изменена на $label"); load()
                                                    } catch (e: Throwable) {
                                                        toast(ctx, "Ошибка: ${e.message}")
                                                    }
                                                }
                                            } else locMenuOpen = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    // The count is items.size, e.g. three lines give "Позиции (3)".
                    Text("Позиции (${items.size})", fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(6.dp))
                    // Each line gets its own click handler, built by OpenProductAction from that
                    // line and onOpenProduct.
                    items.forEach { it ->
                        OrderItemCard(it, OpenProductAction(it, onOpenProduct))
                    }
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}

// Карточка строки заказа: фото, название, артикул/размер, количество × цена, адреса.
@Composable
private fun OrderItemCard(it: OrderItem, onClick: () -> Unit) {
    // The whole card is clickable, so a tap anywhere, including the address block, calls onClick.
    Card(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .clickable(onClick = onClick)
    ) {
        Column(Modifier.padding(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank image value gets neither the picture nor its spacer, so the text starts
                // at the card's padding.
                if (it.image.isNotBlank()) {
                    AsyncImage(
                        model = it.image, contentDescription = null,
                        modifier = Modifier
                            .size(54.dp)
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.width(10.dp))
                }
                // weight(1f) gives the name column the remaining width, which keeps the quantity
                // text and the chevron at the right edge.
                Column(Modifier.weight(1f)) {
                    // A blank product_name falls back to the id, e.g. product_id 42 gives "Товар
                    // #42".
                    Text(
                        text = it.product_name
                            .ifBlank { "Товар #${it.product_id}" },
                        fontWeight = FontWeight.SemiBold
                    )
                    // Blank parts are dropped before joining, so the separator appears only
                    // between two present values. sku "A1" and size "M" give "Арт.: A1 • Размер:
                    // M", size "M" alone gives "Размер: M", and both blank give an empty string,
                    // so no Text is drawn.
                    val sub = listOf(
                        if (it.sku.isNotBlank()) "Арт.: ${it.sku}" else "",
                        if (it.size.isNotBlank()) "Размер: ${it.size}" else ""
                    ).filter { s -> s.isNotBlank() }.joinToString(" • ")
                    if (sub.isNotBlank()) Text(
                        sub,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // price.toInt() drops the fraction and is not multiplied by qty, e.g. qty 2 and
                // price 1499.9 show "2 × 1499 ₽".
                Text(
                    "${it.qty} × ${it.price.toInt()} ₽",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold
                )
                Icon(
                    Icons.Outlined.ChevronRight,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The tinted address block is drawn only when the line has at least one address.
            if (it.addresses.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFF6F8FB)
                    ),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    // An OrderItemAddresses is built from the line and its invoke() is called
                    // inside this Card's content lambda, so whatever it draws sits within the
                    // tinted card.
                    with(OrderItemAddresses(it)) { invoke() }
                }
            }
        }
    }
}
