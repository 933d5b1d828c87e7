package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

/** Склад на полке товара. */
@JsonClass(generateAdapter = false)
data class WarehouseRef(
    val code: String = "",
    val name: String = "",
)
