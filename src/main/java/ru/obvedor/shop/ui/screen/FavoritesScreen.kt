/*
 * Shows the signed-in user's favorite products in a two-column grid, or a sign-in prompt for
 * guests. Guests see a centered message and a button that calls onAuth, and nothing is fetched.
 * For signed-in users, a remembered repository loads the favorites list each time the view model's
 * favorite id set changes, and errors are passed to onMessage. Each card marks itself as a
 * favorite by checking that id set and toggles through the view model.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import ru.obvedor.shop.data.Product
import ru.obvedor.shop.data.Repository
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.common.EmptyBox
import ru.obvedor.shop.ui.common.LoadingBox
import ru.obvedor.shop.ui.common.ProductCard
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.darkInk
import ru.obvedor.shop.ui.theme.warmGrey

@Composable
fun FavoritesScreen(vm: AppViewModel, onProduct: (Int) -> Unit, onAuth: () -> Unit, onMessage: (String) -> Unit) {
    if (!vm.isLoggedIn) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Избранное доступно после входа", color = darkInk, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text("Войдите, чтобы сохранять понравившиеся товары", color = warmGrey, modifier = Modifier.padding(top = 6.dp, bottom = 18.dp))
            Button(onClick = onAuth, colors = ButtonDefaults.buttonColors(burgundy)) { Text("Войти") }
        }
        // Returning here skips creating the repository and state below, so guests send no request.
        return
    }
    // Remembered so the same repository instance survives recompositions.
    val repo = remember { Repository() }
    var items by remember { mutableStateOf<List<Product>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // Reload whenever the set of favorite ids changes
    LaunchedEffect(vm.favoriteIds) {
        // Set on every reload, so a refetch replaces the grid with the loading box.
        loading = true
        // On Err the previous items are kept and only the message is reported, while loading is
        // still cleared afterward. A null items field becomes an empty list, which shows the empty
        // box.
        when (val r = repo.favoriteList()) {
            is ApiResult.Ok -> items = r.data.items ?: emptyList()
            is ApiResult.Err -> onMessage(r.message)
        }
        loading = false
    }
    if (loading) LoadingBox()
    else if (items.isEmpty()) EmptyBox("В избранном пока пусто")
    else LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Uses the id as the key, or the name when the id is null.
        items(items, key = { it.id ?: it.name.orEmpty() }) { p ->
            val pid = p.id.toIntSafe()
            // Both callbacks use the id converted by toIntSafe. onMessage is handed to
            // toggleFavorite so the view model can report its own result.
            ProductCard(p, isFavorite = pid in vm.favoriteIds, onClick = { onProduct(pid) }, onFavorite = { vm.toggleFavorite(pid, onMessage) })
        }
    }
}
