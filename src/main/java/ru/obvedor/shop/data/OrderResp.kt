/*
 * Wraps a single-order reply: a success flag, an optional error, the order and its lines.
 */
package ru.obvedor.shop.data

data class OrderResp(
    val success: Boolean = false,
    val error: String? = null,
    val order: Order? = null,
    val items: List<OrderItem>? = null
)
