package ru.obvedor.staff.ui.screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.api.ShelfAddress

/** Action that reloads the shelf list. */
internal class ShelfLoadAction(
    private val scope: CoroutineScope,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val shelves: androidx.compose.runtime.MutableState<List<ShelfAddress>>,
) : () -> Unit {
    /**
     * Each call launches a new coroutine in scope; earlier loads are not cancelled, so repeated
     * calls can overlap.
     */
    override fun invoke() { scope.launch { loadShelves(loading, error, shelves) } }
}
