/*
 * Describes one warehouse location and the quantity of an item stored there.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ItemAddress(
    val warehouse: String = "",
    val warehouse_name: String = "",
    val address: String = "",
    val qty: Int = 0
)
