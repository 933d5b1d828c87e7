/*
 * Holds one line of an order as received, with all values kept as nullable strings.
 */
package ru.obvedor.shop.data

data class OrderItem(
    val id: String? = null,
    val name: String? = null,
    val sku: String? = null,
    val price: String? = null,
    val qty: String? = null,
    val size: String? = null,
    val color: String? = null
)
