/*
 * Reply listing shelf addresses; ok defaults to false and shelves to an empty list.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ShelfListResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val shelves: List<ShelfAddress> = emptyList()
)
