/*
 * Describes one shelf location by warehouse, floor, shelf, letter and row, with its joined address
 * text and the product count and quantity total kept there.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ShelfAddress(
    val id: Int = 0,
    val warehouse: String = "",
    val warehouse_name: String = "",
    val floor_no: String = "",
    val shelf_no: String = "",
    val shelf_letter: String = "",
    val row_no: String = "",
    val address: String = "",
    val product_count: Int = 0,
    val total_qty: Int = 0
)
