/*
 * Checks two shop rules without a device. `tap` builds a `BannerClickAction` and runs it once; a
 * lambda and a fake `UriHandler` record the product id it picks and the uri it opens, and the pair
 * comes back so each case is one assertion. The second test runs lenient number parsing over good,
 * padded, garbled and null strings.
 */
package ru.obvedor.shop

import androidx.compose.ui.platform.UriHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.obvedor.shop.data.Banner
import ru.obvedor.shop.data.toDoubleSafe
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.screen.BannerClickAction

/** Rules under home and the screens: banner taps and the lenient number parsing. */
class ShopRulesTest {
    /** What a banner tap opens: (product id, uri). */
    private fun tap(pid: Int, link: String?): Pair<Int?, String?> {
        var product: Int? = null
        var opened: String? = null
        // Stands in for the platform handler, so an opened link is captured instead of launched.
        val uri = object : UriHandler { override fun openUri(uri: String) { opened = uri } }
        BannerClickAction(pid, { product = it }, Banner(link = link), uri)()
        return product to opened
    }

    @Test fun bannerProductWinsElseLinkRules() {
        assertEquals(7 to null, tap(7, "https://a.example/x"))
        assertEquals(null to "https://a.example/x", tap(0, "https://a.example/x"))
        assertEquals(null to "https://shop.example/sale", tap(0, "/sale"))
        // A negative id counts as no product, and a bare path gets the same site prefix as one
        // starting with a slash.
        assertEquals(null to "https://shop.example/sale", tap(-1, "sale"))
        assertEquals(null to "https://shop.example/", tap(0, null))
        // Plain http, protocol-relative and javascript links open nothing and pick no product.
        listOf("http://a.example/", "//a.example/", "javascript:alert(1)").forEach { assertEquals(null to null, tap(0, it)) }
    }

    @Test fun safeNumberParsing() {
        // The fraction is dropped, not rounded, spaces are trimmed, and garbage or null gives 0.
        assertEquals(listOf(12, 5, 0, 0), listOf("12.7", " 5 ", "abc", null).map { it.toIntSafe() })
        // A space as thousands separator and a comma as decimal point both parse, so "1 234,5"
        // gives 1234.5.
        assertEquals(listOf(1234.5, 2.0, 0.0, 0.0), listOf("1 234,5", "2", "x", null).map { it.toDoubleSafe() })
    }
}
