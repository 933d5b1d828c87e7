package ru.obvedor.shop.data

/**
 * Тело запроса update_profile: все поля профиля отправляются целиком.
 */
data class UpdateProfileReq(
    val name: String,
    val email: String,
    val phone: String,
    val company: String,
    val address: String
)
