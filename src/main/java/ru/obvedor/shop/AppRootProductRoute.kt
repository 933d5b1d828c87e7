/*
 * Navigates to a product route, so an id of 12 opens "product/12".
 */
package ru.obvedor.shop

import androidx.navigation.NavHostController

internal class AppRootProductRoute(
    private val nav: NavHostController,
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        nav.navigate("product/$id")
    }
}
