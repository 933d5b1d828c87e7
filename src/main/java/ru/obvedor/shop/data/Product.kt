package ru.obvedor.shop.data

import com.google.gson.annotations.SerializedName

/**
 * Товар из списка.
 * sizes — массив доступных размеров.
 */
data class Product(
    val id: String? = null,
    val name: String? = null,
    val sku: String? = null,
    val price: String? = null,
    @SerializedName("price_old") val priceOld: String? = null,
    @SerializedName("price_opt1") val priceOpt1: String? = null,
    @SerializedName("price_opt2") val priceOpt2: String? = null,
    val image: String? = null,
    val url: String? = null,
    val category: String? = null,
    @SerializedName("is_new") val isNew: String? = null,
    @SerializedName("is_hit") val isHit: String? = null,
    val stock: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("rating_count") val ratingCount: String? = null,
    val sizes: List<String>? = null
)
