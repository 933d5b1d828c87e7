/*
 * Fills a dropdown column with one item per LOCATIONS entry, each destructured into a code and a
 * label shown through LocationLabel. Picking an item first clears the shared locMenuOpen flag and
 * then launches changeLocation with the order, its id and the loading, order, items and error
 * states the screen reads. The class holds only these references, and all changing state lives in
 * the MutableState objects passed in.
 */
package ru.obvedor.staff.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.api.Order
import ru.obvedor.staff.data.api.OrderItem

/**
 * DropdownMenu со списком локаций.
 */
internal class LocationMenuContent(
    private val scope: CoroutineScope,
    private val locMenuOpen: MutableState<Boolean>,
    private val order: Order,
    private val context: Context,
    private val orderId: Int,
    private val loading: MutableState<Boolean>,
    private val orderState: MutableState<Order?>,
    private val items: MutableState<List<OrderItem>>,
    private val error: MutableState<String?>,
) {

/**
 * As a member extension on ColumnScope, it needs both an instance of this class and a column
 * scope, such as a menu's content, to be called.
 */
@Composable
operator fun ColumnScope.invoke() {
    // Menu order follows LOCATIONS, and closing the menu before launching hides it at once while
    // the change is still running.
    LOCATIONS.forEach { (code, label) ->
        DropdownMenuItem(
            text = { LocationLabel(label) },
            onClick = {
                locMenuOpen.value = false
                scope.launch {
                    // Runs in the caller's scope, so cancelling that scope cancels the reload. The
                    // chosen code and label go to changeLocation together.
                    changeLocation(order, code, context, label, orderId, loading, orderState, items, error)
                }
            },
        )
    }
}

}
