/*
 * Single-product reply with an ok flag and error text; product is null when absent.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ProductResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val product: Product? = null,
)
