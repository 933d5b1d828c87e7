/*
 * Describes one warehouse with a code, a name and two counts, defaulting to empty or zero.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class Warehouse(
    val code: String = "",
    val name: String = "",
    val items: Int = 0,
    val total_qty: Int = 0,
)
