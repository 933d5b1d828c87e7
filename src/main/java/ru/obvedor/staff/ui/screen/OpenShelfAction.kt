/*
 * Turns a shelf into a click action. The action passes warehouse, floor_no, shelf_no, shelf_letter
 * and row_no to the callback in that order.
 */
package ru.obvedor.staff.ui.screen

import ru.obvedor.staff.data.api.ShelfAddress

internal fun OpenShelfAction(
    onOpenShelf: (String, String, String, String, String) -> Unit,
    shelf: ShelfAddress
): () -> Unit = {
    onOpenShelf(shelf.warehouse, shelf.floor_no, shelf.shelf_no, shelf.shelf_letter, shelf.row_no)
}
