/*
 * Holds a quantity of one size at one warehouse, with a default for every field.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class SizeStock(
    val warehouse: String = "",
    val warehouse_name: String = "",
    val size: String = "",
    val qty: Int = 0,
)
