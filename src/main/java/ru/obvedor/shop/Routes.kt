/*
 * Holds the fixed string keys naming each app screen as a navigation destination, so every value
 * must stay distinct from the others.
 */
package ru.obvedor.shop

object Routes {
    const val SPLASH = "splash"
    const val HOME = "home"
    const val CATALOG = "catalog"
    const val PRODUCT = "product"
    const val SEARCH = "search"
    const val AUTH = "auth"
    const val PROFILE = "profile"
    const val FAVORITES = "favorites"
    const val CART = "cart"
    const val CHECKOUT = "checkout"
    const val ORDERS = "orders"
    const val ORDER = "order"
    const val PROMOTIONS = "promotions"
}
