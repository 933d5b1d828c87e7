/*
 * Renders the catalog screen as a navigation destination, wiring its callbacks to navigation
 * routes and to snackbar messages through the held scope.
 */
package ru.obvedor.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import ru.obvedor.shop.ui.screen.CatalogScreen

internal class AppRootCatalogDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // A product id of 7 becomes the route "product/7", and search opens the "search" route.
        CatalogScreen(
            vm = vm,
            onOpenProduct = { nav.navigate("product/$it") },
            onOpenSearch = { nav.navigate("search") },
            onMsg = { scope.showMsg(snackbar, it) },
        )
    }
}
