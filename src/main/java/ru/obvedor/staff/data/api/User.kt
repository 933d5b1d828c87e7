/*
 * Describes one user for Moshi; each property defaults to zero or an empty string.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class User(
    val id: Int = 0,
    val login: String = "",
    val name: String = "",
    val email: String = "",
    val role: String = "",
    val work_location: String = "",
)
