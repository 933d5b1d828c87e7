/*
 * One banner record where every field is a nullable string, and the JSON key product_id maps to
 * productId.
 */
package ru.obvedor.shop.data

import com.google.gson.annotations.SerializedName

data class Banner(
    val id: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val link: String? = null,
    @SerializedName("product_id") val productId: String? = null,
    val image: String? = null
)
