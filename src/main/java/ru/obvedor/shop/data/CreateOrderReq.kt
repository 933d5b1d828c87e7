package ru.obvedor.shop.data

// === Checkout / Orders ===
data class CreateOrderReq(
    val client_name: String,
    val client_phone: String,
    val client_email: String,
    val shipping_method: String,
    val delivery_addr: String,
    val delivery_city: String,
    val payment_method: String,
    val comment: String,
    val shipping_cost: Double,
    val items: List<OrderItemReq>,
    val passport_series: String,
    val passport_issued_by: String,
    val passport_issued_at: String,
    val birth_date: String,
    val consent_pd: Boolean,
)
