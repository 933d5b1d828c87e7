/*
 * Keeps the staff session and the login form data in a private SharedPreferences file, and each
 * property reads or writes its own key on every access. init must run before any property is
 * touched, because sp is lateinit. saveUser stamps loginAt, and isSessionValid checks that time
 * against a 24-hour window. isLoggedIn, isAdmin and canEdit are all derived from the stored token
 * and role.
 */
package ru.obvedor.staff.data

import android.content.Context
import android.content.SharedPreferences
import ru.obvedor.staff.data.api.User

object Session {
    private lateinit var sp: SharedPreferences
    private const val SESSION_TTL_MS = 24L * 60 * 60 * 1000L  // 24 hours

    fun init(ctx: Context) {
        sp = ctx.applicationContext.getSharedPreferences("staff_session", Context.MODE_PRIVATE)
    }

    var token: String?
        get() = sp.getString("token", null)
        set(v) { sp.edit().putString("token", v).apply() }

    var userId: Int
        get() = sp.getInt("uid", 0)
        set(v) { sp.edit().putInt("uid", v).apply() }

    var userName: String
        get() = sp.getString("uname", "") ?: ""
        set(v) { sp.edit().putString("uname", v).apply() }

    var userRole: String
        get() = sp.getString("urole", "") ?: ""
        set(v) { sp.edit().putString("urole", v).apply() }

    var workLocation: String
        get() = sp.getString("uloc", "") ?: ""
        set(v) { sp.edit().putString("uloc", v).apply() }

    var loginAt: Long
        get() = sp.getLong("login_at", 0L)
        set(v) { sp.edit().putLong("login_at", v).apply() }

    // Данные входа, переданные магазином (AppViewModel.openStaff); экран входа подставляет их.
    var url: String
        get() = sp.getString("url", "") ?: ""
        set(v) { sp.edit().putString("url", v).apply() }

    var login: String
        get() = sp.getString("login", "") ?: ""
        set(v) { sp.edit().putString("login", v).apply() }

    var password: String
        get() = sp.getString("password", "") ?: ""
        set(v) { sp.edit().putString("password", v).apply() }

    var city: String
        get() = sp.getString("city", "") ?: ""
        set(v) { sp.edit().putString("city", v).apply() }

    fun update(url: String, login: String, password: String, city: String?) {
        // A null city is stored as an empty string, so the getter never has to tell the two apart.
        this.url = url; this.login = login; this.password = password; this.city = city ?: ""
    }

    fun saveUser(u: User) {
        userId = u.id
        // Falls back to the login when the name is blank, so the shown name is never left empty.
        userName = u.name.ifBlank { u.login }
        userRole = u.role
        workLocation = u.work_location
        loginAt = System.currentTimeMillis()
    }

    /**
     * Wipes every key, including the saved url, login, password and city, not just the token.
     */
    fun clear() { sp.edit().clear().apply() }

    fun isSessionValid(): Boolean {
        // loginAt of 0 means no login was ever recorded and fails the check below, rather than
        // counting as expired. A login at T expires at exactly T + 86,400,000 ms, because the
        // comparison is >=.
        val expired = loginAt > 0 && (System.currentTimeMillis() - loginAt) >= SESSION_TTL_MS
        return !token.isNullOrBlank() && loginAt > 0 && !expired
    }

    val isLoggedIn get() = isSessionValid()
    val isAdmin get() = userRole == "admin" || userRole == "developer"
    /**
     * Managers can edit but are not admins for isAdmin.
     */
    fun canEdit() = userRole in listOf("admin", "developer", "manager")
}
