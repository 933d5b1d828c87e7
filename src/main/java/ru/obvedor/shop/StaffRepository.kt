package ru.obvedor.shop

import ru.obvedor.staff.data.api.ApiClient

/** Связь магазина с панелью сотрудника. */
object StaffRepository {
    /** Сохранённая сессия сотрудника ещё действует: auth.me отвечает ok с сохранённым токеном. */
    suspend fun healthCheck(): Boolean = ApiClient.api.me().ok
}
