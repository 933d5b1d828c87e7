/*
 * Chat list reply; every field has a default, so missing JSON keys decode safely.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ChatListResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val items: List<ChatMessage> = emptyList(),
    val me_id: Int = 0
)
