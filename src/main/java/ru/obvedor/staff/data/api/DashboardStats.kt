/*
 * Dashboard counters keyed by snake_case JSON names; a missing counter reads as 0 and missing
 * revenue as 0.0.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class DashboardStats(
    val orders_new: Int = 0,
    val orders_month: Int = 0,
    val revenue_month: Double = 0.0,
    val products_total: Int = 0,
    val users_total: Int = 0,
    val low_stock: Int = 0
)
