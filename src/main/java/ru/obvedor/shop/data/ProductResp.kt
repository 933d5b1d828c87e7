package ru.obvedor.shop.data

/** Ответ с карточкой товара */
data class ProductResp(
    val success: Boolean = false,
    val error: String? = null,
    val product: ProductDetail? = null
)
