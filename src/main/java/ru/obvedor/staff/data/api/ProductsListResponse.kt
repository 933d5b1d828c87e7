/*
 * One page of products from a list reply, with paging numbers, total count, ok flag and error
 * text.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ProductsListResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val items: List<Product> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val per_page: Int = 30
)
