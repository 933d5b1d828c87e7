/*
 * Builds the app shell: a Scaffold with a top bar, a five-tab bottom bar and a snackbar host,
 * wrapped around a NavHost that starts on the splash route. AppRoot reads the current back-stack
 * route and cuts it at the first slash. That base route decides which bars show, which tab is
 * selected and which title appears. One shared AppViewModel is bootstrapped on every resume and
 * polled while resumed. Screens receive it along with callbacks that navigate or post snackbar
 * messages.
 */
package ru.obvedor.shop

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.launch
import ru.obvedor.shop.data.CartStore
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.common.SeasonScreenBackground
import ru.obvedor.shop.ui.screen.CartScreen
import ru.obvedor.shop.ui.screen.CheckoutScreen
import ru.obvedor.shop.ui.screen.FavoritesScreen
import ru.obvedor.shop.ui.screen.OrdersScreen
import ru.obvedor.shop.ui.screen.PasswordAuthScreen
import ru.obvedor.shop.ui.screen.ProductScreen
import ru.obvedor.shop.ui.screen.ProfileScreen
import ru.obvedor.shop.ui.screen.PromotionsScreen
import ru.obvedor.shop.ui.screen.SplashScreen
import ru.obvedor.shop.ui.theme.SeasonalTheme
import ru.obvedor.shop.ui.theme.cream
import ru.obvedor.shop.ui.theme.surfaceWhite

/**
 * These routes must match the NavHost destinations exactly, because the bottom-bar selection and
 * isTopLevel compare them to the base route as plain strings.
 */
private val tabs = listOf(
    Tab("home", "Главная", Icons.Filled.Home),
    Tab("catalog", "Каталог", Icons.Filled.GridView),
    Tab("cart", "Корзина", Icons.Filled.ShoppingCart),
    Tab("favorites", "Избранное", Icons.Filled.Favorite),
    Tab("profile", "Профиль", Icons.Filled.Person),
)

/** Оболочка: нижняя навигация между 5 ключевыми разделами + общие шапка/баннеры. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppRoot(openOffers: Int = 0) {
    // No owner is passed, so the model comes from the nearest ViewModelStoreOwner in the
    // composition. Every destination below therefore shares this one instance.
    val vm: AppViewModel = viewModel()

    val nav = rememberNavController()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // число товаров для значка корзины
    val cartItems by CartStore.items.collectAsState()
    // This is recomputed on each emission of the cart items and is used only for the cart tab
    // badge.
    val cartCount = CartStore.countOf(cartItems)
    val context = LocalContext.current

    // Launching lets plain click lambdas post messages, since showSnackbar suspends until the
    // message is dismissed. Overlapping calls wait their turn in the host state.
    fun showMsg(m: String) { scope.launch { snackbar.showSnackbar(m) } }

    // Both the bottom bar and the product screen's onCart use this, so opening the cart from a
    // product behaves like tapping the cart tab.
    fun goTab(route: String) {
        nav.navigate(route) {
            // Pops back to home (the splash, the graph's start, is already gone) and saves that
            // state, so each tab keeps its own back stack and restoreState brings it back.
            // launchSingleTop stops a repeated tap on the same tab from stacking a copy.
            popUpTo("home") { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    // приветствие гостю показывается один раз и переживает поворот экрана
    var welcomeHandled by rememberSaveable { mutableStateOf(false) }
    // Plain remember, not saveable: the flag is true only while vm.openStaffPanel is suspended.
    var openingStaff by remember { mutableStateOf(false) }
    // сколько запросов открыть акции уже обработано
    var handledOffers by rememberSaveable { mutableIntStateOf(0) }

    // This runs on every ON_RESUME, including the first, so returning from the background
    // refreshes the model.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.bootstrap() }
    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(lifecycleOwner) {
        // repeatOnLifecycle cancels this block when the lifecycle drops below RESUMED and restarts
        // it on the next resume, so polling happens only in the foreground.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            vm.pollUpdates()
        }
    }

    val entry by nav.currentBackStackEntryAsState()
    // The entry is null until the NavHost has built its graph. The "splash" fallback keeps both
    // bars hidden on that first frame.
    val route = entry?.destination?.route ?: "splash"
    // destination.route is the pattern, so "product/{id}" becomes "product" and "order/{id}"
    // becomes "order", which is what ScreenTitle expects.
    val baseRoute = route.substringBefore("/")
    // True only for the five tab routes. It shows the bottom bar and suppresses the back arrow.
    val isTopLevel = tabs.any { it.route == baseRoute }
    // на сплэше нет шапки и таббара
    val showBars = baseRoute != "splash"

    // новый запрос открыть акции: после сплэша переходим на экран акций
    LaunchedEffect(openOffers, baseRoute) {
        // The effect is keyed on baseRoute as well, so a request made during the splash is acted
        // on as soon as the splash is replaced by home. Setting welcomeHandled keeps the guest
        // dialog from covering the promotions screen.
        if (openOffers > handledOffers && baseRoute != "splash") {
            handledOffers = openOffers
            welcomeHandled = true
            nav.navigate("promotions") { launchSingleTop = true }
        }
    }

    // The dialog needs a finished bootstrap, a guest user, the home route and no earlier answer.
    // Every button and dismissal sets the saveable flag, so it appears once.
    if (vm.booted && !vm.isLoggedIn && !welcomeHandled && baseRoute == "home") {
        AlertDialog(
            onDismissRequest = { welcomeHandled = true },
            confirmButton = {
                TextButton(onClick = {
                    welcomeHandled = true
                    nav.navigate("auth")
                }) { Text("Войти") }
            },
            dismissButton = {
                TextButton(onClick = { welcomeHandled = true }) { Text("Позже") }
            },
            title = { Text("Добро пожаловать!") },
            text = { Text("Войдите, чтобы оформлять заказы.") },
        )
    }

    // The top bar is hidden on the splash and on home; every other route gets a titled bar.
    Scaffold(
        topBar = {
            if (showBars && baseRoute != "home") TopAppBar(
                title = { ScreenTitle(baseRoute) },
                navigationIcon = {
                    if (!isTopLevel && nav.previousBackStackEntry != null)
                        IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SeasonalTheme.palette.header,
                    navigationIconContentColor = cream,
                    titleContentColor = cream,
                    actionIconContentColor = cream,
                ),
            )
        },
        bottomBar = {
            if (isTopLevel) Surface(color = surfaceWhite, shadowElevation = 16.dp) {
                // An unspecified container color leaves the background to the white Surface around
                // it, which also supplies the shadow.
                NavigationBar(containerColor = Color.Unspecified) {
                tabs.forEach { tab ->
                    NavigationBarItem(
                        selected = baseRoute == tab.route,
                        onClick = { goTab(tab.route) },
                        icon = {
                            if (tab.route == "cart" && cartCount > 0) {
                                // The badge shows the total from CartStore.countOf and is drawn
                                // only when that total is above zero.
                                BadgedBox(badge = { Badge { Text("$cartCount") } }) { Icon(tab.icon, null) }
                            } else Icon(tab.icon, null)
                        },
                        label = { Text(tab.label) },
                    )
                }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // matchParentSize stretches the background to the Box without changing how the Box
            // measures itself around the NavHost.
            SeasonScreenBackground(Modifier.matchParentSize())
            NavHost(nav, startDestination = "splash", modifier = Modifier) {
                composable("splash") {
                    // The splash pops itself inclusively, so pressing back on home leaves the app
                    // instead of returning to the splash.
                    SplashScreen(
                        onDone = {
                            nav.navigate("home") { popUpTo("splash") { inclusive = true }; launchSingleTop = true }
                        }
                    )
                }
                // Each composition builds a new destination object holding the shared dependencies
                // and calls its invoke with the back-stack entry.
                composable("home") { with(AppRootHomeDestination(vm, nav, scope, snackbar)) { invoke(it) } }
                composable("catalog") { with(AppRootCatalogDestination(vm, nav, scope, snackbar)) { invoke(it) } }
                composable("search") { with(AppRootSearchDestination(vm, nav, scope, snackbar)) { invoke(it) } }
                // The trailing lambda is the cart's message sink, routed to the shared snackbar.
                composable("cart") { CartScreen(vm, AppRootProductRoute(nav), AppRootCheckoutRoute(vm, nav)) { showMsg(it) } }
                composable("profile") {
                    ProfileScreen(
                        vm, onAuth = { nav.navigate("auth") }, onOrders = { nav.navigate("orders") },
                        onAdmin = {
                            openingStaff = true
                            scope.launch {
                                // openStaffPanel suspends, and the flag is cleared only after it
                                // returns.
                                vm.openStaffPanel(context)
                                openingStaff = false
                            }
                        },
                        onPromotions = { nav.navigate("promotions") },
                    ) { showMsg(it) }
                }
                // Popping returns to whichever screen opened auth, whether that is the welcome
                // dialog on home, the profile or favorites.
                composable("auth") { PasswordAuthScreen(vm, onDone = { nav.popBackStack() }) { showMsg(it) } }
                composable("favorites") { FavoritesScreen(vm, AppRootProductRoute(nav), onAuth = { nav.navigate("auth") }) { showMsg(it) } }
                // The id is declared without a navArgument, so it arrives as a string. If it is
                // absent, the destination shows nothing.
                composable("product/{id}") { ProductScreen(vm, (it.arguments?.getString("id") ?: return@composable).toIntSafe(), onCart = { goTab("cart") }) { showMsg(it) } }
                // popUpTo("cart") is not inclusive. Checkout leaves the stack, so back from orders
                // lands on the cart.
                composable("checkout") { CheckoutScreen(vm, onDone = { nav.navigate("orders") { popUpTo("cart") } }) { showMsg(it) } }
                composable("orders") { OrdersScreen(onOpenOrder = { nav.navigate("order/$it") }) { showMsg(it) } }
                // Unlike product, this id is declared as an Int argument for the order detail
                // destination to read.
                composable("order/{id}", listOf(navArgument("id") { type = NavType.IntType })) {
                    with(AppRootOrderDetailDestination(vm, scope, snackbar)) { invoke(it) }
                }
                // Promotions is not a tab, so it shows without the bottom bar and with a back
                // arrow whenever an earlier entry exists.
                composable("promotions") { PromotionsScreen() }
            }
        }
    }
}

/**
 * Any base route not listed, including "home" and "splash" (which never show the top bar), falls
 * through to the shop-name title.
 */
@Composable private fun ScreenTitle(baseRoute: String) = when (baseRoute) {
    "favorites" -> Text("Избранное"); "orders" -> Text("Мои заказы")
    "search" -> Text("Поиск"); "product" -> Text("Товар")
    "profile" -> Text("Профиль"); "auth" -> Text("Вход и регистрация")
    "cart" -> Text("Корзина"); "order" -> Text("Заказ")
    "catalog" -> Text("Каталог"); "promotions" -> Text("Акции и скидки")
    "checkout" -> Text("Оформление заказа")
    else -> Text("С иголочки 37", fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
}
