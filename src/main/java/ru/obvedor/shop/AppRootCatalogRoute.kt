/*
 * Switches to the catalog tab when called as a no-argument function.
 */
package ru.obvedor.shop

import androidx.navigation.NavHostController

internal class AppRootCatalogRoute(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.goTab("catalog")
    }
}
