/*
 * Keeps OkHttp cookies across app restarts by mirroring an in-memory map to private
 * SharedPreferences as one JSON list. The map is filled once when the jar is built and rewritten
 * after each change. Requests get only unexpired cookies matching the URL. Public methods are
 * synchronized on the jar.
 */
package ru.obvedor.shop.data

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * CookieJar с персистентностью в SharedPreferences.
 */
class PersistentCookieJar(context: Context) : CookieJar {

    /**
     * The application context keeps the jar from holding a short-lived Activity.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences("net_cookies", Context.MODE_PRIVATE)
    private val gson = Gson()

    // ключ: "domain|path|name"
    private val store = LinkedHashMap<String, SerCookie>()

    init { load() }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // An empty response list skips a needless preferences write.
        if (cookies.isEmpty()) return
        for (c in cookies) {
            // A key already present is overwritten, so a second cookie with the same domain, path
            // and name replaces the first.
            store["${c.domain}|${c.path}|${c.name}"] = SerCookie.from(c)
        }
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        val out = mutableListOf<Cookie>()
        val iterator = store.values.iterator()
        var changed = false
        while (iterator.hasNext()) {
            val sc = iterator.next()
            // Any expiry already past is dropped, including the zero or negative one of a cookie
            // the server deleted (max-age 0 or less).
            if (sc.expiresAt < now) { // expired
                iterator.remove()
                changed = true
                continue
            }
            // An entry that cannot be rebuilt is skipped for this request but stays stored.
            val c = sc.toCookie() ?: continue
            if (c.matches(url)) out += c
        }
        // Disk is written only when expired entries were removed.
        if (changed) persist()
        return out
    }

    @Synchronized
    fun clear() {
        store.clear()
        // Clears every key in the preferences file, not only the cookie list.
        prefs.edit().clear().apply()
    }

    private fun persist() {
        prefs.edit().putString("cookies", gson.toJson(store.values.toList())).apply()
    }

    private fun load() {
        val json = prefs.getString("cookies", null) ?: return
        val type = object : TypeToken<List<SerCookie>>() {}.type
        // Unreadable JSON leaves the store empty instead of failing construction.
        val list: List<SerCookie> = try {
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        // Keys use the same format as saveFromResponse, so later cookies overwrite the loaded
        // ones.
        for (sc in list) store["${sc.domain}|${sc.path}|${sc.name}"] = sc
    }
}
