/*
 * Catalog tab that pages through products from Repository for the selected category and shows them
 * in a two-column grid. A LaunchedEffect keyed on category and a reload counter fetches the first
 * page whenever either changes. The local load function either replaces or extends the list, and
 * "Показать ещё" requests the next page at an offset equal to the number of items already held.
 * Categories and favourites come from AppViewModel. A failed first page replaces the grid with an
 * error, while a failed later page only goes to onMsg.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.obvedor.shop.AppViewModel
import ru.obvedor.shop.data.ApiResult
import ru.obvedor.shop.data.Product
import ru.obvedor.shop.data.Repository
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.common.EmptyBox
import ru.obvedor.shop.ui.common.ErrorBox
import ru.obvedor.shop.ui.common.LoadingBox
import ru.obvedor.shop.ui.common.ProductCard
import ru.obvedor.shop.ui.theme.borderCol
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.surfaceWhite
import ru.obvedor.shop.ui.theme.warmGrey

/** Каталог: строка поиска, чипы категорий, сетка товаров с подгрузкой по offset. */
@Composable
fun CatalogScreen(vm: AppViewModel, onOpenProduct: (Int) -> Unit, onOpenSearch: () -> Unit, onMsg: (String) -> Unit) {
    // One Repository per screen instance, kept across recompositions.
    val repo = remember { Repository() }
    val scope = rememberCoroutineScope()
    // slug выбранной категории; null — все товары
    var category by rememberSaveable { mutableStateOf<String?>(null) }
    // The list, total and flags use plain remember, so they reset when the screen leaves
    // composition and are fetched again; only category survives through rememberSaveable.
    var products by remember { mutableStateOf<List<Product>>(emptyList()) }
    // Server-reported count for the current filter, compared with products.size to decide whether
    // more pages exist.
    var total by remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    var loadingMore by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Bumped by the retry button to restart the LaunchedEffect with the same category.
    var reload by remember { mutableIntStateOf(0) }

    // Страница с позиции offset: 0 заменяет список, иначе страница дописывается в конец.
    suspend fun load(offset: Int) {
        // category is read when the call runs, so each request uses the category selected at that
        // moment.
        when (val r = repo.products(category = category, offset = offset)) {
            is ApiResult.Ok -> { products = (if (offset == 0) emptyList() else products) + r.data.products.orEmpty(); total = r.data.count }
            is ApiResult.Err -> if (offset == 0) error = r.message else onMsg(r.message)
        }
    }
    // A new category or reload value cancels a running first-page load and starts again from
    // offset 0. The loading flag covers only the first page, so later pages keep the grid on
    // screen.
    LaunchedEffect(category, reload) { loading = true; error = null; load(0); loading = false }

    Column(Modifier.fillMaxSize()) {
        Surface(Modifier.fillMaxWidth().padding(12.dp).clickable(onClick = onOpenSearch), shape = RoundedCornerShape(12.dp),
            color = surfaceWhite, border = BorderStroke(1.dp, borderCol)) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Search, null, tint = warmGrey)
                Text("Поиск товаров", Modifier.padding(start = 8.dp), color = warmGrey)
            }
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // "Все" clears the filter; tapping it while already unfiltered leaves the effect key
            // unchanged, so nothing reloads.
            item { CategoryChip("Все", category == null) { category = null } }
            // A category without a slug falls back to its id, and the same value is both compared
            // for selection and sent as the filter; a missing name shows as an empty label.
            items(vm.categories) { c -> val slug = c.slug ?: c.id; CategoryChip(c.name ?: "", category == slug) { category = slug } }
        }
        when {
            loading -> LoadingBox()
            // Only a failed first page reaches here; retry bumps reload.
            error != null -> ErrorBox(error!!) { reload++ }
            products.isEmpty() -> EmptyBox("В этой категории пока нет товаров")
            else -> LazyVerticalGrid(GridCells.Fixed(2), Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Key is the id, or the name when the id is null; keys must be unique across the
                // grid.
                items(products, key = { it.id ?: it.name.orEmpty() }) { p ->
                    val pid = p.id.toIntSafe()
                    // The string id is parsed once and used for the favourite check, opening the
                    // product and toggling.
                    ProductCard(p, pid in vm.favoriteIds, { onOpenProduct(pid) }, { vm.toggleFavorite(pid, onMsg) })
                }
                // Следующая страница начинается с offset = уже загруженному числу товаров.
                if (products.size < total) item(span = { GridItemSpan(maxLineSpan) }) {
                    // loadingMore stops a second tap from starting a parallel request for the same
                    // offset. With 20 of 57 loaded the next request uses offset 20, and the button
                    // disappears once products.size reaches 57.
                    TextButton({ if (!loadingMore) scope.launch { loadingMore = true; load(products.size); loadingMore = false } }) {
                        Text(if (loadingMore) "Загрузка…" else "Показать ещё", color = burgundy)
                    }
                }
            }
        }
    }
}

/** Чип выбора: категории каталога, способы доставки и оплаты при оформлении. */
@Composable
fun CategoryChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Shared chip styling: a selected chip gets a burgundy background and a white label.
    FilterChip(selected, onClick, { Text(label) }, shape = RoundedCornerShape(20.dp),
        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = burgundy, selectedLabelColor = Color.White))
}
