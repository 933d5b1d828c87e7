package ru.obvedor.shop.data

/**
 * Тело запроса register: логин, пароль и имя обязательны, e-mail и телефон могут быть пустыми.
 */
data class RegisterReq(
    val login: String,
    val password: String,
    val name: String,
    val email: String = "",
    val phone: String = ""
)
