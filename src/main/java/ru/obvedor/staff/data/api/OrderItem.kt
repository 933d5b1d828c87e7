/*
 * Holds one order line: product, variant, quantity and price, tied to its order by order_id, plus
 * the warehouse addresses holding it.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class OrderItem(
    val id: Int = 0,
    val order_id: Int = 0,
    val product_id: Int = 0,
    val product_name: String = "",
    val sku: String = "",
    val size: String = "",
    val color: String = "",
    val qty: Int = 0,
    val price: Double = 0.0,
    val image: String = "",
    val addresses: List<ItemAddress> = emptyList()
)
