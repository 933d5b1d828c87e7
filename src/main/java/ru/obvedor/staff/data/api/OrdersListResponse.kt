/*
 * Decoded orders-list reply: an ok flag or error text, the Order items with a total, an admin flag
 * and two location strings.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = false, Moshi generates no adapter for this class at compile time, so
 * decoding relies on an adapter supplied at runtime.
 */
@JsonClass(generateAdapter = false)
data class OrdersListResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val items: List<Order> = emptyList(),
    val total: Int = 0,
    val is_admin: Boolean = false,
    val my_location: String = "",
    val applied_location: String = "",
)
