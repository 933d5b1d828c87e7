/*
 * Category record whose fields are all nullable, defaulting to null.
 */
package ru.obvedor.shop.data

data class Category(
    val id: String? = null,
    val name: String? = null,
    val slug: String? = null,
)
