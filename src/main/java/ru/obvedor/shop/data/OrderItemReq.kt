/*
 * Holds one line sent in an order request, typed and non-null.
 */
package ru.obvedor.shop.data

data class OrderItemReq(
    val id: Int,
    val qty: Int,
    val price: Double,
    val size: String,
    val color: String
)
