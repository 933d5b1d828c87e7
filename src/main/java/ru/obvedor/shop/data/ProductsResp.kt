package ru.obvedor.shop.data

/** Ответ со списком товаров */
data class ProductsResp(
    val success: Boolean = false,
    val error: String? = null,
    val products: List<Product>? = null,
    val count: Int = 0
)
