package ru.obvedor.shop.data

/**
 * Without a success key this reads as failed; a missing items key gives an empty list.
 */
data class PromotionsResp(
    val success: Boolean = false,
    val error: String? = null,
    val items: List<Promotion> = emptyList()
)
