/*
 * Builds the staff navigation graph, with a login destination, a home scaffold, and detail screens
 * for orders, products, shelves, the scanner and users. The start destination is chosen from
 * Session.isLoggedIn when the NavHost is built. Login and logout each replace the other
 * destination on the back stack. All detail screens share one back callback and one
 * product-opening callback, so any of them can open a product card.
 */
package ru.obvedor.staff.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.Session
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.ui.screen.LoginScreen
import ru.obvedor.staff.ui.screen.OrderDetailScreen
import ru.obvedor.staff.ui.screen.ProductDetailScreen
import ru.obvedor.staff.ui.screen.ScannerScreen
import ru.obvedor.staff.ui.screen.ShelfListScreen
import ru.obvedor.staff.ui.screen.ShelfScreen
import ru.obvedor.staff.ui.screen.UsersScreen

/** Корневая навигация панели сотрудника: вход, каркас с вкладками и экраны-детали. */
@Composable
fun StaffRoot() {
    val nav = rememberNavController()
    val scope = rememberCoroutineScope()
    val back: () -> Unit = { nav.popBackStack() }
    val openProduct: (Int) -> Unit = { id -> nav.navigate(Routes.product(id)) }
    val idArg = listOf(navArgument("id") { type = NavType.IntType })
    NavHost(nav, startDestination = if (Session.isLoggedIn) Routes.HOME else Routes.LOGIN) {
        composable(Routes.LOGIN) {
            // Popping LOGIN inclusively means that pressing Back from home does not return to the
            // login form.
            LoginScreen(onLoggedIn = { nav.navigate(Routes.HOME) { popUpTo(Routes.LOGIN) { inclusive = true } } })
        }
        composable(Routes.HOME) {
            HomeScaffold(nav, onLogout = {
                scope.launch {
                    // Токен уходит на сервер до очистки сессии; сбой сети выходу не мешает.
                    runCatching { ApiClient.api.logout() }
                    Session.clear()
                    // Home is removed in the same way, so after logout pressing Back cannot reopen
                    // it.
                    nav.navigate(Routes.LOGIN) { popUpTo(Routes.HOME) { inclusive = true } }
                }
            })
        }
        composable(Routes.SCANNER) { ScannerScreen(onBack = back, onOpenProduct = openProduct) }
        composable(Routes.ORDER_DETAIL, idArg) {
            // A missing argument falls back to id 0.
            OrderDetailScreen(it.arguments?.getInt("id") ?: 0, onBack = back, onOpenProduct = openProduct)
        }
        composable(Routes.PRODUCT_DETAIL, idArg) { ProductDetailScreen(it.arguments?.getInt("id") ?: 0, onBack = back) }
        composable(Routes.SHELF) {
            // The shelf coordinates travel as one encoded string argument that Routes.decodeShelf
            // turns into the five values passed to ShelfScreen. A missing argument is decoded from
            // an empty string.
            val p = Routes.decodeShelf(it.arguments?.getString("encoded") ?: "")
            ShelfScreen(p.wh, p.fl, p.sh, p.lt, p.rw, onBack = back, onOpenProduct = openProduct)
        }
        composable(Routes.SHELF_LIST) {
            ShelfListScreen(onBack = back, onOpenShelf = { wh, fl, sh, lt, rw -> nav.navigate(Routes.shelf(wh, fl, sh, lt, rw)) })
        }
        composable(Routes.USERS) { UsersScreen(onBack = back) }
    }
}
