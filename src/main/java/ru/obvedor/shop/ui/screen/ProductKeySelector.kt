/*
 * Keys a product by its id, or by its name if there is none, or by an empty string.
 */
package ru.obvedor.shop.ui.screen

import ru.obvedor.shop.data.Product

internal object ProductKeySelector : (Product) -> String {
    override fun invoke(it: Product): String {
        return it.id ?: it.name ?: ""
    }
}
