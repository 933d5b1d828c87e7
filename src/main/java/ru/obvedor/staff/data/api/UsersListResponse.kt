/*
 * Wraps a user-list reply: ok flag, nullable error and users, defaulting to an empty list.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class UsersListResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val items: List<User> = emptyList(),
)
