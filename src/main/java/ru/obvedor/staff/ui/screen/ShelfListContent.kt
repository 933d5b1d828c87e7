package ru.obvedor.staff.ui.screen

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.api.ShelfProduct

/** Содержимое LazyColumn: заголовок, товары полки и кнопка в конце списка. */
internal class ShelfListContent(
    private val addr: String,
    private val productsState: MutableState<List<ShelfProduct>>,
    private val onOpenProduct: (artKey: Int) -> Unit,
    private val scope: CoroutineScope,
    private val wh: String,
    private val fl: String,
    private val sh: String,
    private val lt: String,
    private val rw: String,
    private val context: Context,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
) : (LazyListScope) -> Unit {

    /**
     * The order of calls fixes the on-screen order: header first, then one card per product, then
     * the add button as the last row.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            ShelfHeader(addr = addr, productsState = productsState)
        }

        // Product id is the item key, so ids must be unique in the list (Compose rejects duplicate
        // keys), and each card keeps its state across reloads and reorders.
        lazyColumn.items(productsState.value, key = { it.productId }) { p ->
            ShelfProductCard(
                p,
                {
                    // Removal runs in a coroutine so the click handler returns at once; repeated
                    // taps start separate requests.
                    scope.launch {
                        removeShelfProduct(
                            p, wh, fl, sh, lt, rw, context,
                            loadingState, errorState, productsState,
                        )
                    }
                },
                // Колбэк открытия карточки пересоздаётся только при смене обработчика или товара
                remember(onOpenProduct, p) { { onOpenProduct(p.productId) } },
                { qty: Int ->
                    scope.launch {
                        updateShelfProductQty(
                            p, qty, wh, fl, sh, lt, rw, context,
                            loadingState, errorState, productsState,
                        )
                    }
                },
            )
        }

        lazyColumn.item { ShelfAddButton() }
    }
}
