/*
 * Loads one staff product card by id and renders its photos, prices, visibility and stock, with
 * inline editing when Session.canEdit() allows it. load() fetches the product into state, and
 * LaunchedEffect reruns it whenever id changes. save() wraps every edit call, runs it in the
 * screen's coroutine scope and calls load() again after a successful reply, so the screen shows
 * what the server returned. Each quantity goes through StockRow, which owns the text field for
 * that quantity and hands back the parsed number.
 */
package ru.obvedor.staff.ui.screen

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.Session
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.Product
import ru.obvedor.staff.data.api.SimpleOk

/**
 * Карточка товара: фото, цены, активность, остатки по адресам полок и по размерам на складах.
 * Правка (переключатель активности и количества) — только для Session.canEdit().
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductDetailScreen(id: Int, onBack: () -> Unit) {
    var product by remember { mutableStateOf<Product?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // This value is read per composition and passed to every StockRow, so all edit controls on the
    // card follow the same permission.
    val canEdit = Session.canEdit()

    // Прежняя карточка остаётся на экране, пока идёт перезагрузка.
    suspend fun load() {
        try {
            val r = ApiClient.api.productById(id = id)
            // A successful reply also clears any earlier error, so a retry that works removes the
            // error message.
            if (r.ok && r.product != null) { product = r.product; error = null }
            else error = r.error ?: "Товар не найден"
        } catch (e: Throwable) { error = e.message }
    }
    // If id changes while the screen is shown, the running request is cancelled and the new
    // product is fetched.
    LaunchedEffect(id) { load() }

    // Каждая правка после успеха перезагружает карточку; отказ сервера показывается тостом.
    fun save(call: suspend () -> SimpleOk) {
        scope.launch {
            try {
                // The call runs in the remembered scope rather than in a LaunchedEffect, so it is
                // cancelled only when the screen leaves composition.
                val r = call()
                if (r.ok) load() else Toast.makeText(ctx, r.error ?: "Ошибка", Toast.LENGTH_LONG).show()
            } catch (e: Throwable) {
                Toast.makeText(ctx, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(product?.name ?: "Товар #$id", maxLines = 1, fontWeight = FontWeight.SemiBold) },
            navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад") }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primary,
                titleContentColor = MaterialTheme.colorScheme.onPrimary,
                navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
            ),
        )
    }) { pad ->
        Column(
            Modifier.padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            error?.let { Text("Ошибка: $it", color = MaterialTheme.colorScheme.error) }
            // Until the first product arrives, a spinner is shown. After a failed first load only
            // the error text remains, since nothing else can be drawn without a product.
            val p = product ?: run { if (error == null) CircularProgressIndicator(); return@Column }
            // Uses the images list, or the single image when that list is empty, and then drops
            // blank URLs. With no images and a blank image, no photo row is drawn.
            val photos = p.images.ifEmpty { listOf(p.image) }.filter { it.isNotBlank() }
            if (photos.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(photos) { url ->
                    AsyncImage(url, null, Modifier.size(120.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
                }
            }
            Text(p.name, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("Арт: ${p.sku}" + if (p.sku_1c.isNotBlank()) " · 1С: ${p.sku_1c}" else "", color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (p.category.isNotBlank()) Text(p.category, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Card(shape = RoundedCornerShape(12.dp)) {
                Column(Modifier.padding(12.dp).fillMaxWidth()) {
                    // Prices are truncated to whole roubles, and the other three prices are listed
                    // only when they are above zero.
                    Text("Цена: ${p.price.toInt()} ₽", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                    if (p.price_old > 0) Text("Старая цена: ${p.price_old.toInt()} ₽", fontSize = 13.sp)
                    if (p.price_opt1 > 0) Text("Опт 1: ${p.price_opt1.toInt()} ₽", fontSize = 13.sp)
                    if (p.price_opt2 > 0) Text("Опт 2: ${p.price_opt2.toInt()} ₽", fontSize = 13.sp)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(if (p.active) "Активен (виден в магазине)" else "Скрыт из магазина", Modifier.weight(1f))
                // The switch is driven by p.active: toggling it sends 1 or 0, and the visible
                // state flips only after the reload brings the new value back.
                if (canEdit) Switch(p.active, { on -> save { ApiClient.api.productToggle(id = p.id, active = if (on) 1 else 0) } })
            }
            Spacer(Modifier.height(4.dp))
            Text("Остатки по адресам (всего ${p.stock} шт.)", fontWeight = FontWeight.SemiBold)
            if (p.stock_items.isEmpty()) Text("Нет на полках", color = MaterialTheme.colorScheme.onSurfaceVariant)
            // When a stock line has no address text, its label is assembled from the five location
            // parts joined by dashes.
            p.stock_items.forEach { s ->
                StockRow(s.address.ifBlank { "${s.warehouse}-${s.floor_no}-${s.shelf_no}-${s.shelf_letter}-${s.row_no}" }, s.qty, canEdit) { q ->
                    save {
                        // The floor, shelf and row arrive as strings but are sent as ints;
                        // anything that does not parse, such as an empty string, is sent as 0.
                        ApiClient.api.setStock(
                            id = p.id, warehouse = s.warehouse, floorNo = s.floor_no.toIntOrNull() ?: 0,
                            shelfNo = s.shelf_no.toIntOrNull() ?: 0, shelfLetter = s.shelf_letter,
                            rowNo = s.row_no.toIntOrNull() ?: 0, qty = q,
                        )
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
            Text("Остатки по размерам", fontWeight = FontWeight.SemiBold)
            if (p.size_stock.isEmpty()) Text("Нет данных", color = MaterialTheme.colorScheme.onSurfaceVariant)
            // A size line shows the warehouse name, or the warehouse code when the name is blank.
            p.size_stock.forEach { s ->
                StockRow("${s.warehouse_name.ifBlank { s.warehouse }} · ${s.size}", s.qty, canEdit) { q ->
                    save { ApiClient.api.setSizeStock(id = p.id, warehouse = s.warehouse, size = s.size, qty = q) }
                }
            }
        }
    }
}

/** Строка остатка: без права правки — текст, иначе поле количества с кнопкой сохранения. */
@Composable
private fun StockRow(label: String, qty: Int, canEdit: Boolean, onSave: (Int) -> Unit) {
    // Keyed on qty, so the field text resets when a save and reload bring a new quantity. While
    // qty stays the same, unsaved typing is kept.
    var edit by remember(qty) { mutableStateOf(qty.toString()) }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        if (!canEdit) {
            Text(label, Modifier.weight(1f))
            Text("$qty шт.", fontWeight = FontWeight.Bold)
            return@Row
        }
        // Text that does not parse as an Int is ignored. The trailing Unit gives the lambda the
        // type () -> Unit, so it can also serve as the button's onClick.
        val save = { edit.toIntOrNull()?.let(onSave); Unit }
        // Only all-digit input is accepted. An empty string also passes, because all() is true for
        // it, which lets the field be cleared.
        OutlinedTextField(
            value = edit, onValueChange = { if (it.all(Char::isDigit)) edit = it },
            modifier = Modifier.weight(1f), singleLine = true, label = { Text(label) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { save() }),
        )
        Spacer(Modifier.width(4.dp))
        // Enabled only for a parsable number that differs from the current quantity. With qty 5,
        // "05" parses to 5 and stays disabled; an empty field or a number too large for Int also
        // disables it.
        IconButton(onClick = save, enabled = edit.toIntOrNull().let { it != null && it != qty }) {
            Icon(Icons.Filled.Check, contentDescription = "Сохранить")
        }
    }
}
