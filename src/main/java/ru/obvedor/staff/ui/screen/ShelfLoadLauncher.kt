/*
 * Wraps a shelf load as a no-argument callback: each call launches a coroutine in the given scope
 * that runs loadShelf with the stored coordinates and state holders.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.api.ShelfProduct

private class ShelfLoadLauncher(
    private val scope: CoroutineScope,
    private val warehouse: String,
    private val floor: String,
    private val shelf: String,
    private val lot: String,
    private val row: String,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val products: MutableState<List<ShelfProduct>>,
) : () -> Unit {
    override fun invoke() {
        // Returns once launched; the load runs in this scope and stops if the scope is cancelled.
        scope.launch {
            loadShelf(
                warehouse = warehouse,
                floor = floor,
                shelf = shelf,
                lot = lot,
                row = row,
                loading = loading,
                error = error,
                products = products,
            )
        }
    }
}
