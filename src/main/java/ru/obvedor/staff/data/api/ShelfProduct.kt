/*
 * One product on a shelf: its id, name, SKU and the quantity held there.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ShelfProduct(
    val product_id: Int = 0,
    val name: String = "",
    val sku: String = "",
    val qty: Int = 0
)
