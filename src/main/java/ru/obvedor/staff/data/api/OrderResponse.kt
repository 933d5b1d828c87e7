/*
 * Wraps an order lookup result: an ok flag, an optional error, the order and its items.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class OrderResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val order: Order? = null,
    val items: List<OrderItem> = emptyList()
)
