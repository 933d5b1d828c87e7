/*
 * Maps a ShelfProduct to its product_id for use as an item key.
 */
package ru.obvedor.staff.ui.screen

import ru.obvedor.staff.data.api.ShelfProduct

private object ShelfProductKeySelector : (ShelfProduct) -> Any? {
    override fun invoke(it: ShelfProduct): Any? = it.product_id
}
