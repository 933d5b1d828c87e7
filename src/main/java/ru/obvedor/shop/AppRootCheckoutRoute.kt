package ru.obvedor.shop

import androidx.navigation.NavHostController

internal class AppRootCheckoutRoute(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) : () -> Unit {
    // Guests are sent to sign in first
    override fun invoke() {
        // Login state is read on each call, not when the route is built.
        nav.navigate(if (vm.isLoggedIn) "checkout" else "auth")
    }
}
