/*
 * Sends one add request for the given product, quantity and shelf location, then reacts to the
 * reply. If the reply is ok, it shows a short toast and reloads the list through loadShelf with
 * the same states. Otherwise it shows the server's error text. Any thrown error becomes a long
 * toast and is not rethrown.
 */
package ru.obvedor.staff.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.ShelfProduct

/** Добавление артикула на полку; при успехе перезагружает список. */
internal suspend fun addShelfProduct(
    productId: Int,
    wh: String,
    fl: String,
    sh: String,
    lt: String,
    rw: String,
    qty: Int,
    context: Context,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    productsState: MutableState<List<ShelfProduct>>,
) {
    try {
        val r = ApiClient.api.shelfAddProduct(
            productId = productId, wh = wh, fl = fl,
            sh = sh, lt = lt, rw = rw, qty = qty,
        )
        if (r.ok) {
            Toast.makeText(context, "Товар добавлен на полку", Toast.LENGTH_SHORT).show()
            loadShelf(
                wh, fl, sh, lt, rw,
                loadingState, errorState, productsState,
            )
        } else {
            // When the reply has no error text, the generic message is shown.
            Toast.makeText(context, r.error ?: "Ошибка", Toast.LENGTH_LONG).show()
        }
    } catch (e: Throwable) {
        Toast.makeText(context, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
