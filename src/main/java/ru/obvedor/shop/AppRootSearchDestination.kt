/*
 * Renders the search screen as a navigation destination; picking a product with id 5 navigates to
 * "product/5", and messages are passed with the held snackbar state to showMsg on the held scope.
 */
package ru.obvedor.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import ru.obvedor.shop.ui.screen.SearchScreen

internal class AppRootSearchDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        SearchScreen(
            vm = vm,
            onOpenProduct = { nav.navigate("product/$it") },
            onMsg = { scope.showMsg(snackbar, it) },
        )
    }
}
