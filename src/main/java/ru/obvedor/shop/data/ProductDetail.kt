package ru.obvedor.shop.data

import com.google.gson.annotations.SerializedName

/** Подробная карточка товара */
data class ProductDetail(
    val id: String? = null,
    val name: String? = null,
    val sku: String? = null,
    val price: String? = null,
    @SerializedName("price_old") val priceOld: String? = null,
    val description: String? = null,
    val composition: String? = null,
    val category: String? = null,
    val stock: String? = null,
    @SerializedName("price_opt1") val priceOpt1: String? = null,
    @SerializedName("price_opt2") val priceOpt2: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("rating_count") val ratingCount: String? = null,
    @SerializedName("images_url") val imagesUrl: List<String>? = null,
    val variants: List<Variant>? = null
)
