/*
 * Mobile config reply; absent fields default to season "classic" and animations on.
 */
package ru.obvedor.shop.data

data class MobileConfig(
    val success: Boolean = false,
    val season: String = "classic",
    val logo: String? = null,
    val animations: Boolean = true,
)
