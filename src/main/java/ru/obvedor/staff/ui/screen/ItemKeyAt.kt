package ru.obvedor.staff.ui.screen

import ru.obvedor.staff.data.api.ShelfAddress

// Maps a list index to the key of the item at that position.
internal fun ItemKeyAt(key: (ShelfAddress) -> Any, items: List<ShelfAddress>) =
    { index: Int -> key(items[index]) }
