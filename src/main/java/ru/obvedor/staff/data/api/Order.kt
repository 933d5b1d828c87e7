package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

// ───────── Orders ─────────
@JsonClass(generateAdapter = false)
data class Order(
    val id: Int = 0,
    val status: String = "new",
    val client_name: String = "",
    val client_phone: String = "",
    val client_email: String = "",
    val address: String = "",
    val comment: String = "",
    val total: Double = 0.0,
    val created_at: String = "",
    val assembly_location: String = ""
)
