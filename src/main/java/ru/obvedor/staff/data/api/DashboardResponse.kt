/*
 * Dashboard reply; stats stays null when the server omits it.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class DashboardResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val stats: DashboardStats? = null,
    val warehouses: List<Warehouse> = emptyList()
)
