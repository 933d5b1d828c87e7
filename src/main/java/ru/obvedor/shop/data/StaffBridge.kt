package ru.obvedor.shop.data

/**
 * Данные входа в панель сотрудника (me.staff и api/mobile.php?action=staff_session); пустой url —
 * доступ есть, но ещё не подключён.
 */
data class StaffBridge(
    val url: String? = null,
    val login: String? = null,
    val password: String? = null,
    val city: String? = null
)
