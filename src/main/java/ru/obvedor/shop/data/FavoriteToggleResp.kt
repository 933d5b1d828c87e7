/*
 * Favorite-toggle reply carrying the new favorited state and a count.
 */
package ru.obvedor.shop.data

data class FavoriteToggleResp(
    val success: Boolean = false,
    val error: String? = null,
    val favorited: Boolean = false,
    val count: Int = 0,
)
