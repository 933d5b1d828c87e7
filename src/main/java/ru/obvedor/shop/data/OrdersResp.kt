/*
 * Wraps a list-of-orders reply: a success flag, an optional error and the orders.
 */
package ru.obvedor.shop.data

data class OrdersResp(
    val success: Boolean = false,
    val error: String? = null,
    val orders: List<Order>? = null
)
