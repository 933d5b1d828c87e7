/*
 * Holds one shop order as read from JSON by Gson, where the snake_case keys are mapped to
 * camelCase properties. Amounts such as the total and shipping cost stay strings as received, and
 * every property is nullable with a null default.
 */
package ru.obvedor.shop.data

import com.google.gson.annotations.SerializedName

/**
 * Has no required fields, so a response missing any key still yields an Order.
 */
data class Order(
    val id: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val status: String? = null,
    val total: String? = null,
    @SerializedName("items_total") val itemsTotal: String? = null,
    @SerializedName("shipping_cost") val shippingCost: String? = null,
    @SerializedName("client_name") val clientName: String? = null,
    @SerializedName("shipping_method") val shippingMethod: String? = null,
    @SerializedName("payment_method") val paymentMethod: String? = null,
    @SerializedName("tracking_number") val trackingNumber: String? = null,
    @SerializedName("tracking_carrier") val trackingCarrier: String? = null,
    @SerializedName("tracking_url") val trackingUrl: String? = null
)
