/*
 * Turns a coroutine scope and three Compose states into a no-argument callback, so a caller can
 * start a shelf reload without holding the states itself.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.api.ShelfAddress

/** Action that reloads the shelf list. */
internal class ShelfLoadAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val shelves: MutableState<List<ShelfAddress>>,
) : () -> Unit {
    /**
     * Each call starts its own coroutine, and earlier loads keep running.
     */
    override fun invoke() { scope.launch { loadShelves(loading, error, shelves) } }
}
