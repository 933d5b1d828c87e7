/*
 * Bare status reply carrying only the ok flag and an optional error message.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class SimpleOk(
    val ok: Boolean = false,
    val error: String? = null
)
