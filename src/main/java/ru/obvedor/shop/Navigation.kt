package ru.obvedor.shop

import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Вкладка нижней навигации. */
class Tab(val route: String, val label: String, val icon: ImageVector)

/** Переход на вкладку так же, как goTab в AppRoot: своя история у вкладки, без копий сверху. */
fun NavHostController.goTab(route: String) {
    navigate(route) {
        popUpTo("home") { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/** Сообщение в snackbar; отменяется вместе с scope. */
fun CoroutineScope.showMsg(snackbar: SnackbarHostState, message: String) {
    launch { snackbar.showSnackbar(message) }
}
