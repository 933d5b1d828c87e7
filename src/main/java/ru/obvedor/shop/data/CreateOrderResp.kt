/*
 * Holds the server's order-creation reply; order_id and pay_url are read from snake_case JSON
 * keys.
 */
package ru.obvedor.shop.data

import com.google.gson.annotations.SerializedName

data class CreateOrderResp(
    val success: Boolean = false,
    val error: String? = null,
    @SerializedName("order_id") val orderId: Int = 0,
    val total: String? = null,
    @SerializedName("pay_url") val payUrl: String? = null,
)
