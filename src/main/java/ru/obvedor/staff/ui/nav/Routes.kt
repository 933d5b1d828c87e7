/*
 * Builds navigation route strings: fixed names, patterns with {id} or {encoded} placeholders, and
 * helpers that fill them. Shelf coordinates are joined with '|' and Base64-encoded (URL-safe, no
 * wrap) into one path segment, and decodeShelf reverses this into ShelfParams.
 */
package ru.obvedor.staff.ui.nav

import android.util.Base64

/** Маршруты навигации. */
object Routes {
    const val LOGIN = "login"

    const val HOME = "home"

    const val SCANNER = "scanner"

    /**
     * These are templates whose placeholders order(), product() and shelf() fill with concrete
     * values.
     */
    const val ORDER_DETAIL = "order/{id}"
    const val PRODUCT_DETAIL = "product/{id}"
    const val SHELF = "shelf/{encoded}"
    const val SHELF_LIST = "shelf_list"
    const val USERS = "users"

    fun order(id: Int) = "order/$id"

    fun product(id: Int) = "product/$id"

    /** encoded = Base64url(wh|fl|sh|lt|rw) */
    fun shelf(wh: String, fl: String, sh: String, lt: String, rw: String): String {
        val raw = "$wh|$fl|$sh|$lt|$rw"
        // URL_SAFE and NO_WRAP keep the output free of '/', '+' and line breaks, so it stays one
        // path segment.
        val b64 = Base64.encodeToString(raw.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP)
        return "shelf/$b64"
    }

    /** Витягує параметри полиці з encoded-сегмента або повертає пусті рядки */
    fun decodeShelf(encoded: String): ShelfParams {
        return try {
            val plain = String(Base64.decode(encoded, Base64.URL_SAFE), Charsets.UTF_8)
            // Fields missing after the split become empty strings.
            val p = plain.split("|")
            ShelfParams(
                wh = p.getOrElse(0) { "" },
                fl = p.getOrElse(1) { "" },
                sh = p.getOrElse(2) { "" },
                lt = p.getOrElse(3) { "" },
                rw = p.getOrElse(4) { "" },
            )
        } catch (_: Exception) {
            ShelfParams("", "", "", "", "")
        }
    }

    data class ShelfParams(val wh: String, val fl: String, val sh: String, val lt: String, val rw: String)

    // Таби
    const val DASHBOARD = "tab/dashboard"
    const val ORDERS = "tab/orders"
    const val PRODUCTS = "tab/products"
    const val CHAT = "tab/chat"
}
