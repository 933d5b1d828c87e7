/*
 * Holds one stock record for a product: its warehouse, with floor, shelf, letter and row as
 * strings, plus quantity, note and address.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class StockItem(
    val id: Int = 0,
    val warehouse: String = "",
    val floor_no: String = "",
    val shelf_no: String = "",
    val shelf_letter: String = "",
    val row_no: String = "",
    val qty: Int = 0,
    val note: String = "",
    val address: String = "",
)
