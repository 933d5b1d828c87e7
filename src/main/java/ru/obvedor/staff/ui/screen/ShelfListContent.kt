/*
 * Builds the shelf list as a function object handed to a LazyColumn: a header row, one card per
 * product in productsState, then an empty spacer row. Every card gets its own remove and
 * quantity-change handlers. These handlers share the same location strings (wh, fl, sh, lt, rw),
 * scope, context and loading, error and product states, so they can change the very list this
 * class reads.
 */
package ru.obvedor.staff.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.obvedor.staff.data.api.ShelfProduct

/** Содержимое LazyColumn: заголовок, товары полки и кнопка в конце списка. */
internal class ShelfListContent(
    private val addr: String,
    private val productsState: MutableState<List<ShelfProduct>>,
    private val onOpenProduct: (productId: Int) -> Unit,
    private val scope: CoroutineScope,
    private val wh: String,
    private val fl: String,
    private val sh: String,
    private val lt: String,
    private val rw: String,
    private val context: Context,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // The header gets the state object itself, not a copy of the current list.
        lazyColumn.item(content = ShelfHeaderItem(addr = addr, products = productsState))

        // Items are keyed by product_id so each card keeps its identity when the list changes;
        // Compose rejects a key used twice, so two products with the same id would fail here.
        lazyColumn.items(productsState.value, key = { it.product_id }) { p ->
            ShelfProductCard(
                p,
                ShelfRemoveClick(
                    scope, p, wh, fl, sh, lt, rw, context,
                    loadingState, errorState, productsState,
                ),
                // Колбэк открытия карточки пересоздаётся только при смене обработчика или товара
                remember(onOpenProduct, p) { { onOpenProduct(p.product_id) } },
                ShelfQtyChange(
                    scope, p, wh, fl, sh, lt, rw, context,
                    loadingState, errorState, productsState,
                ),
            )
        }

        // Always the last row, after all product cards, even when the list is empty.
        lazyColumn.item { ShelfAddButton() }
    }
}

/** Отступ в конце списка, чтобы плавающая кнопка добавления не закрывала последнюю строку. */
@Composable
internal fun ShelfAddButton() {
    Spacer(Modifier.height(80.dp))
}
