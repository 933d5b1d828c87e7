/*
 * Converts OkHttp cookies to and from a flat data class that Gson can store. from copies every
 * field of a Cookie, and toCookie rebuilds one through Cookie.Builder, returning null when the
 * builder rejects the stored values.
 */
package ru.obvedor.shop.data

import okhttp3.Cookie

/**
 * Хранимая форма okhttp3.Cookie для PersistentCookieJar (Gson).
 */
data class SerCookie(
    val name: String = "",
    val value: String = "",
    val expiresAt: Long = 0,
    val domain: String = "",
    val path: String = "/",
    val secure: Boolean = false,
    val httpOnly: Boolean = false,
    val hostOnly: Boolean = false,
    val persistent: Boolean = false
) {
    /** Null when the stored fields no longer make a valid cookie. */
    fun toCookie(): Cookie? = try {
        Cookie.Builder().name(name).value(value).path(path).apply {
            // Host-only cookies must be rebuilt with hostOnlyDomain, or they would also match
            // subdomains.
            if (hostOnly) hostOnlyDomain(domain) else domain(domain)
            // Non-persistent cookies get no expiry, so they come back as session cookies.
            if (persistent) expiresAt(expiresAt)
            if (secure) secure()
            if (httpOnly) httpOnly()
        }.build()
    } catch (_: Exception) { null }

    companion object {
        fun from(c: Cookie) = SerCookie(c.name, c.value, c.expiresAt, c.domain, c.path, c.secure, c.httpOnly, c.hostOnly, c.persistent)
    }
}
