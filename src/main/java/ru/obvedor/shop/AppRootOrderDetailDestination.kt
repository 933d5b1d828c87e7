/*
 * Shows order details for the back stack entry's id argument, routing screen messages through
 * showMsg.
 */
package ru.obvedor.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import kotlinx.coroutines.CoroutineScope
import ru.obvedor.shop.ui.screen.OrderDetailScreen

internal class AppRootOrderDetailDestination(
    private val vm: AppViewModel,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Falls back to 0 when the entry has no arguments bundle; Bundle.getInt also yields 0 if
        // the "id" key is absent.
        val id = entry.arguments?.getInt("id") ?: 0
        OrderDetailScreen(
            vm = vm,
            orderId = id,
            onMessage = { scope.showMsg(snackbar, it) },
        )
    }
}
