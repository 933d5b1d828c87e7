package ru.obvedor.shop.data

/** Позиция корзины: товар + выбранный размер и цвет + количество */
data class CartItem(
    val productId: Int,
    val name: String,
    val price: Double,
    val image: String?,
    val size: String = "",
    val color: String = "",
    val qty: Int = 1,
) {
    /** Уникальность строки корзины: товар + размер + цвет */
    val key: String get() = "$productId|$size|$color"
}
