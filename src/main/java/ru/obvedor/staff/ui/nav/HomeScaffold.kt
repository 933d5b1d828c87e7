/*
 * Builds the signed-in home area: a top bar with global actions, a bottom bar of tabs with a
 * raised round scan button, and a nested NavHost that swaps the tab screens. Two controllers share
 * the work. The inner one only switches tabs, while rootNav leaves the home area for shelves,
 * users, the scanner and order or product details. The bottom bar reads the inner controller's
 * current back-stack entry to highlight the active tab, and tapping a tab navigates that same
 * controller, so the highlight follows the shown screen.
 */
package ru.obvedor.staff.ui.nav

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Chat
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ru.obvedor.staff.data.Session
import ru.obvedor.staff.ui.screen.ChatScreen
import ru.obvedor.staff.ui.screen.DashboardScreen
import ru.obvedor.staff.ui.screen.OrdersScreen
import ru.obvedor.staff.ui.screen.ProductsScreen

/**
 * Каркас аутентифицированной зоны: верхний бар + нижняя «таб-навигация» с
 * переключаемыми экранами (inner NavController) + центральная FAB «Скан».
 *
 * Вкладка переключается внутри того же экрана; кнопка «Скан» и иконки
 * Полки/Пользователи — глобальные переходы через rootNav (вне нижнего меню).
 */
@Composable
fun HomeScaffold(rootNav: NavHostController, onLogout: () -> Unit) {
    // A separate controller with its own back stack, so switching tabs never adds entries to
    // rootNav's stack; it is remembered across recompositions of this scaffold.
    val inner = rememberNavController()
    // Each route here must equal a route registered in the NavHost below, or the tab can neither
    // be highlighted nor opened. List order sets placement: the first two tabs sit left of the
    // scan button and the rest sit right.
    val tabs = remember { listOf(
        Tab("tab/dashboard", "Главная", Icons.Outlined.Dashboard),
        Tab("tab/orders",    "Заказы",  Icons.Outlined.Receipt),
        Tab("tab/products",  "Товары",  Icons.Outlined.Inventory2),
        Tab("tab/chat",      "Чат",     Icons.Outlined.Chat),
    )}

    Scaffold(topBar = {
        CenterAlignedTopAppBar(
            title = { Text("ЖВ37", fontWeight = FontWeight.Bold) },
            actions = {
                // «Полки» → список полок
                IconButton(onClick = { rootNav.navigate("shelf_list") }) {
                    Icon(Icons.Outlined.Map, "Полки", tint = MaterialTheme.colorScheme.onPrimary)
                }
                if (Session.isAdmin)
                    IconButton(onClick = { rootNav.navigate("users") }) {
                        Icon(Icons.Outlined.People, "Пользователи", tint = MaterialTheme.colorScheme.onPrimary)
                    }
                IconButton(onClick = onLogout) {
                    Icon(Icons.AutoMirrored.Outlined.Logout, "Выйти", tint = MaterialTheme.colorScheme.onPrimary)
                }
            },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = MaterialTheme.colorScheme.primary,
                titleContentColor = MaterialTheme.colorScheme.onPrimary),
        )
    }, bottomBar = {
        val backStack by inner.currentBackStackEntryAsState()
        val current = backStack?.destination?.route
        BottomTabsWithScanFab(
            tabs = tabs,
            current = current,
            onSelectTab = { route ->
                inner.navigate(route) {
                    // Popping to the start destination keeps the stack at most two deep. For
                    // example, dashboard → orders → products leaves dashboard, products, with the
                    // orders state saved. Coming back to orders then restores that state via
                    // restoreState. launchSingleTop stops repeated taps on the current tab from
                    // stacking copies.
                    popUpTo(inner.graph.startDestinationId) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            },
            onScanClick = { rootNav.navigate("scanner") },
        )
    }) { pad ->
        Box(Modifier.padding(pad)) {
            // The start route is the destination that startDestinationId refers to in the tab
            // popUpTo above, so every tab switch pops back to the dashboard.
            NavHost(navController = inner, startDestination = "tab/dashboard") {
                composable("tab/dashboard") { DashboardScreen() }
                // Order and product details open through rootNav, so they replace the whole
                // scaffold, bars included, rather than appearing inside the tab area.
                composable("tab/orders")    { OrdersScreen(onOpen = { id -> rootNav.navigate(Routes.order(id)) }) }
                composable("tab/products")  { ProductsScreen(onOpenProduct = { id -> rootNav.navigate(Routes.product(id)) }) }
                composable("tab/chat")      { ChatScreen() }
            }
        }
    }
}

/** Нижнее меню в Material 3-стиле: 2 левых вкладки + центральная ФАБ «Скан» + остальные
 *  вкладки справа. ФАБ лежит поверх Row, в центре которого оставлен пустой слот шириной 64dp. */
@Composable
private fun BottomTabsWithScanFab(
    tabs: List<Tab>,
    current: String?,
    onSelectTab: (String) -> Unit,
    onScanClick: () -> Unit,
) {
    // The tonal and shadow elevation set the bar apart from the content above it, and the raised
    // scan button sits on this surface.
    Surface(
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 8.dp,
        shadowElevation = 12.dp,
    ) {
        // The Box stacks the scan button over the tab Row, centred in the 78dp bar. The button's
        // −14dp offset lifts it partly above the bar's centre line.
        Box(Modifier.fillMaxWidth().height(78.dp), contentAlignment = Alignment.Center) {
            // Левая часть — первые 2 вкладки (Главная, Заказы)
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                // subList(0, 2) throws if fewer than two tabs are passed. With four tabs, the left
                // side gets dashboard and orders. The spacer's 32dp padding on each side gives
                // 64dp, matching the button's width, so no tab sits under it.
                tabs.subList(0, 2).forEach { t ->
                    NavBarItem(t, selected = current == t.route) { onSelectTab(t.route) }
                }
                // Резервируем центр под ФАБ
                Spacer(Modifier.fillMaxHeight().padding(horizontal = 32.dp))
                // Правая часть — остальные вкладки (Товары, Чат)
                tabs.subList(2, tabs.size).forEach { t ->
                    NavBarItem(t, selected = current == t.route) { onSelectTab(t.route) }
                }
            }
            // Центральная ФАБ — по центру поверх Row
            FloatingActionButton(
                onClick = onScanClick,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                shape = CircleShape,
                modifier = Modifier
                    .offset(y = (-14).dp)
                    .size(64.dp)
                    .shadow(8.dp, CircleShape),
            ) { Icon(Icons.Outlined.QrCodeScanner, "Скан", Modifier.size(30.dp)) }
        }
    }
}

/**
 * The RowScope receiver is what allows weight(1f), so the tabs split evenly the width the spacer
 * leaves. With four tabs, each gets a quarter of it.
 */
@Composable
private fun RowScope.NavBarItem(
    tab: Tab,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The selected tab uses the primary colour for both icon and label. All other tabs use
    // onSurfaceVariant.
    val tint = if (selected) MaterialTheme.colorScheme.primary
               else MaterialTheme.colorScheme.onSurfaceVariant
    Column(
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only the IconButton handles clicks, so a tap on the label text below it does not switch
        // tabs.
        IconButton(onClick = onClick) { Icon(tab.icon, tab.label, tint = tint) }
        Text(tab.label, color = tint, fontSize = 11.sp)
    }
}
