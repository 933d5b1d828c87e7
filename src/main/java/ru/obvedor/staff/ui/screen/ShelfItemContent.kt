/*
 * Builds the body for each index of a lazy shelf list, showing the shelf as a card.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.obvedor.staff.data.api.ShelfAddress

/**
 * The click action is remembered and rebuilt only when the callback or the shelf changes.
 */
internal fun ShelfItemContent(
    items: List<ShelfAddress>,
    onOpenShelf: (String, String, String, String, String) -> Unit
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
        val shelf = items[index]
        ShelfAddressCard(
            shelf,
            remember(onOpenShelf, shelf) { OpenShelfAction(onOpenShelf, shelf) }
        )
    }
