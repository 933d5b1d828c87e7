/*
 * Assigns the same null content type to every shelf.
 */
package ru.obvedor.staff.ui.screen

import ru.obvedor.staff.data.api.ShelfAddress

internal val NullContentType = { _: ShelfAddress -> null }
