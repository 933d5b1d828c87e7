package ru.obvedor.staff.ui.screen

import ru.obvedor.staff.data.api.ShelfAddress

// Maps a list index to the content type of the item at that position.
internal fun ItemContentTypeAt(contentType: (ShelfAddress) -> Any?, items: List<ShelfAddress>) =
    { index: Int -> contentType(items[index]) }
