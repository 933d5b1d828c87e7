/*
 * Handles a banner tap: a positive product id goes to the product callback; otherwise the banner's
 * link is made into an https address and opened with the URI handler.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.ui.platform.UriHandler
import ru.obvedor.shop.data.Banner

internal class BannerClickAction(
    private val pid: Int,
    private val onProduct: (Int) -> Unit,
    private val banner: Banner,
    private val uriHandler: UriHandler
) : () -> Unit {
    override fun invoke() {
        when {
            pid > 0 -> onProduct(pid)
            else -> {
                // A null link counts as empty, and that opens the site root.
                val raw = banner.link ?: ""
                val resolved = when {
                    raw.startsWith("https://") -> raw
                    raw.startsWith("/") && !raw.startsWith("//") ->
                        "https://shop.example/".trimEnd('/') + raw
                    // A link with any other scheme, such as "tel:x", gets null and opens nothing.
                    !raw.contains(":") && !raw.startsWith("//") -> "https://shop.example/" + raw
                    else -> null
                }
                resolved?.let { uriHandler.openUri(it) }
            }
        }
    }
}
