/*
 * Handles a quantity change for one shelf product. Each call launches a coroutine in the given
 * scope that sends newQty for the product at the captured location codes. On success it shows a
 * toast and reloads the shelf through loadShelf, using the same codes and shared states. Otherwise
 * it only shows the error.
 */
package ru.obvedor.staff.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.ShelfProduct

internal class ShelfQtyChange(
    private val scope: CoroutineScope,
    private val p: ShelfProduct,
    private val wh: String,
    private val fl: String,
    private val sh: String,
    private val lt: String,
    private val rw: String,
    private val ctx: Context,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val productsState: MutableState<List<ShelfProduct>>,
) : (Int) -> Unit {
    override fun invoke(newQty: Int) {
        // The call returns at once, and the request runs in the launched coroutine.
        scope.launch {
            try {
                // The first API parameter keeps its default value
                val r = ApiClient.api.shelfAddProduct(
                    productId = p.product_id, wh = wh, fl = fl, sh = sh, lt = lt, rw = rw, qty = newQty,
                )
                if (r.ok) {
                    Toast.makeText(ctx, "Количество обновлено", Toast.LENGTH_SHORT).show()
                    loadShelf(
                        wh, fl, sh, lt, rw,
                        loadingState, errorState, productsState,
                    )
                } else {
                    Toast.makeText(ctx, r.error ?: "Ошибка", Toast.LENGTH_LONG).show()
                }
            } catch (e: Throwable) {
                // Every Throwable ends here, including cancellation of the scope. A null message
                // prints as "null".
                Toast.makeText(ctx, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
