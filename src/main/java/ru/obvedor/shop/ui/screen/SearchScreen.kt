/*
 * Runs a shop-side product search and shows the matches as a two-column grid of cards. The query
 * text survives configuration changes through rememberSaveable, while the results and the loading
 * flag are plain remembered state. search() trims the query, calls the repository in the
 * composable's coroutine scope, and either stores the product list or passes the error text to
 * onMsg. The when block below picks a loading, prompt, empty or grid state from those two values.
 * Favourite marks are read from the view model, and toggling a favourite goes back through it.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.obvedor.shop.AppViewModel
import ru.obvedor.shop.data.ApiResult
import ru.obvedor.shop.data.Product
import ru.obvedor.shop.data.Repository
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.common.EmptyBox
import ru.obvedor.shop.ui.common.LoadingBox
import ru.obvedor.shop.ui.common.ProductCard

/** Поиск по названию и артикулу; результат — сетка карточек, нажатие открывает товар. */
@Composable
fun SearchScreen(vm: AppViewModel, onOpenProduct: (Int) -> Unit, onMsg: (String) -> Unit) {
    val repo = remember { Repository() }
    val scope = rememberCoroutineScope()
    var query by rememberSaveable { mutableStateOf("") }
    // null — поиск ещё не запускался
    var results by remember { mutableStateOf<List<Product>?>(null) }
    var loading by remember { mutableStateOf(false) }

    fun search() {
        val q = query.trim()
        // A blank or whitespace-only query never reaches the repository, so pressing the search
        // icon with "  " leaves the screen unchanged.
        if (q.isEmpty()) return
        scope.launch {
            loading = true
            // On an error the previous results stay in place and only the message is reported, so
            // the grid keeps showing the last successful search.
            when (val r = repo.search(q)) {
                is ApiResult.Ok -> results = r.data.products.orEmpty()
                is ApiResult.Err -> onMsg(r.message)
            }
            loading = false
        }
    }

    Column(Modifier.fillMaxSize()) {
        OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().padding(12.dp), singleLine = true,
            placeholder = { Text("Название или артикул") },
            trailingIcon = { IconButton({ search() }) { Icon(Icons.Filled.Search, "Найти") } },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search), keyboardActions = KeyboardActions(onSearch = { search() }))
        // Copying the state into a local val lets the null and isEmpty checks smart-cast, which a
        // delegated local property does not allow.
        val list = results
        when {
            // Loading is checked first, so during a repeated search the spinner replaces the old
            // grid instead of appearing beside it.
            loading -> LoadingBox()
            list == null -> EmptyBox("Введите запрос")
            list.isEmpty() -> EmptyBox("Ничего не найдено")
            else -> LazyVerticalGrid(GridCells.Fixed(2), Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // An item without an id uses its name as the grid key.
                items(list, key = { it.id ?: it.name.orEmpty() }) { p ->
                    val pid = p.id.toIntSafe()
                    ProductCard(p, pid in vm.favoriteIds, { onOpenProduct(pid) }, { vm.toggleFavorite(pid, onMsg) })
                }
            }
        }
    }
}
