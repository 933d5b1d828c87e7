/*
 * Response wrapper: success flag, optional error text and category list.
 */
package ru.obvedor.shop.data

data class CategoriesResp(
    val success: Boolean = false,
    val error: String? = null,
    val categories: List<Category>? = null,
)
