package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

// ───────── Auth ─────────
@JsonClass(generateAdapter = false)
data class LoginResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val token: String? = null,
    val user: User? = null
)
