/*
 * Uses a shelf's id as its key. Lazy list keys must be unique.
 */
package ru.obvedor.staff.ui.screen

import ru.obvedor.staff.data.api.ShelfAddress

internal val ShelfIdKey = { shelf: ShelfAddress -> shelf.id }
