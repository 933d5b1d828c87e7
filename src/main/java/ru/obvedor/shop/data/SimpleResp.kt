package ru.obvedor.shop.data

/**
 * Ответ без данных (logout) и тело ошибки HTTP; все поля с умолчаниями.
 */
data class SimpleResp(
    val success: Boolean = false,
    val error: String? = null,
    val message: String? = null
)
