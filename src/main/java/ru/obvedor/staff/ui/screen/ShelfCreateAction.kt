/*
 * Sends a shelf-creation request built from five address parts and reports the outcome in a toast;
 * only on success does it reload the shelf list through loadShelves, passing on the caller's
 * loading, error and shelves state.
 */
package ru.obvedor.staff.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.ShelfAddress

private suspend fun createShelf(
    wh: String,
    fl: String,
    sh: String,
    lt: String,
    rw: String,
    ctx: Context,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    shelves: MutableState<List<ShelfAddress>>,
) {
    try {
        // The first API parameter is left at its default value
        val r = ApiClient.api.shelfCreate(wh = wh, fl = fl, sh = sh, lt = lt, rw = rw)
        if (r.ok) {
            Toast.makeText(ctx, "Полка создана", Toast.LENGTH_SHORT).show()
            // The list is reloaded only after the server confirms creation.
            loadShelves(loading, error, shelves)
        } else {
            // Shows a generic text when the response carries no error message.
            Toast.makeText(ctx, r.error ?: "Ошибка", Toast.LENGTH_LONG).show()
        }
    } catch (e: Throwable) {
        // Any throwable from the request ends here, so the caller gets no exception from it.
        Toast.makeText(ctx, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
