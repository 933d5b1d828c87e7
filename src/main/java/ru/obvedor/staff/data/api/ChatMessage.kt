/*
 * A single chat post with its author's id, name and role, and created_at kept as a raw string.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ChatMessage(
    val id: Int = 0,
    val user_id: Int = 0,
    val author_name: String = "",
    val author_role: String = "",
    val body: String = "",
    val created_at: String = ""
)
