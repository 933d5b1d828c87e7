/*
 * Favorites-list reply holding a success flag, optional error, products and count.
 */
package ru.obvedor.shop.data

data class FavoriteListResp(
    val success: Boolean = false,
    val error: String? = null,
    val items: List<Product>? = null,
    val count: Int = 0,
)
