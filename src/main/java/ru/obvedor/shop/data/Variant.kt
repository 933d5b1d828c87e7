/*
 * Optional-field data holder for one product variant: color, size, stock and price.
 */
package ru.obvedor.shop.data

import com.google.gson.annotations.SerializedName

/**
 * The annotations map the snake_case JSON keys onto the camelCase properties.
 */
data class Variant(val id: String? = null, val color: String? = null, @SerializedName("color_hex") val colorHex: String? = null, @SerializedName("color_photo_url") val colorPhotoUrl: String? = null, val size: String? = null, val stock: String? = null, val price: String? = null)
