/*
 * Lists staff products page by page, filtered by a search query. A change to the query runs
 * load(1) through LaunchedEffect, and the footer button asks for the next page. Both paths go
 * through load, which sets loading and error around the request and merges the returned items with
 * the list already shown. page holds the last page that arrived and total holds the server's
 * count; together they decide whether another page can be requested.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.Product

/** Вкладка «Товары»: поиск по названию/артикулу и постраничный список. */
@Composable
fun ProductsScreen(onOpenProduct: (Int) -> Unit) {
    var query by remember { mutableStateOf("") }
    var items by remember { mutableStateOf<List<Product>>(emptyList()) }
    // page starts at 1 and changes only after a page actually loads, so a failed next-page load is
    // retried with the same number.
    var page by remember { mutableIntStateOf(1) }
    var total by remember { mutableIntStateOf(0) }
    // Starts as true so the first frame shows the spinner rather than "nothing found" before the
    // initial request runs.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Страница 1 заменяет список, следующие дописываются в конец.
    suspend fun load(p: Int) {
        loading = true; error = null
        try {
            val r = ApiClient.api.productsList(q = query.trim(), page = p)
            if (r.ok) { items = if (p == 1) r.items else items + r.items; page = p; total = r.total }
            else error = r.error ?: "Ошибка"
        } catch (e: Throwable) { error = e.message } finally { loading = false }
    }
    // Каждое изменение запроса отменяет прежнюю загрузку и начинает с первой страницы.
    LaunchedEffect(query) { load(1) }

    Column(Modifier.fillMaxSize().padding(12.dp)) {
        OutlinedTextField(
            value = query, onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(), singleLine = true,
            label = { Text("Поиск товара") },
            leadingIcon = { Icon(Icons.Default.Search, null) },
        )
        // The counter is hidden while total is 0, which covers both an empty result and the time
        // before the first reply.
        if (total > 0) Text("Показано ${items.size} из $total", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        error?.let { Text("Ошибка: $it", color = MaterialTheme.colorScheme.error) }
        LazyColumn(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Products are keyed by id, and LazyColumn requires keys to be unique, so ids must not
            // repeat across appended pages.
            items(items, key = { it.id }) { p -> ProductRow(p) { onOpenProduct(p.id) } }
            item {
                // The footer shows at most one thing, in this order of priority: the spinner while
                // loading, then the next-page button while fewer items than total are shown, then
                // an empty note when nothing came back and no error is on screen.
                when {
                    loading -> CircularProgressIndicator()
                    // For example, with total 45 and 20 items per reply, the button remains after
                    // pages 1 and 2 (40 items) and disappears once page 3 brings the list to 45.
                    items.size < total ->
                        OutlinedButton(onClick = { scope.launch { load(page + 1) } }) { Text("Показать ещё") }
                    items.isEmpty() && error == null -> Text("Ничего не найдено", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}

@Composable
private fun ProductRow(p: Product, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(12.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(p.name, fontWeight = FontWeight.SemiBold)
                Text("Арт: ${p.sku}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (!p.active) Text("Скрыт", fontSize = 11.sp, color = MaterialTheme.colorScheme.error)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("${p.price.toInt()} ₽", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                // The stock count uses a fixed colour when it is positive, and the theme's error
                // colour at zero or below.
                Text("${p.stock} шт.", fontSize = 12.sp, color = if (p.stock > 0) Color(0xFF388E3C) else MaterialTheme.colorScheme.error)
            }
        }
    }
}
