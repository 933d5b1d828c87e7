/*
 * Reply for one shelf: its address text and the products stored on it, plus status.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ShelfResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val address: String = "",
    val items: List<ShelfProduct> = emptyList()
)
