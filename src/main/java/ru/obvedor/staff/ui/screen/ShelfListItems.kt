package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import ru.obvedor.staff.data.api.ShelfAddress

/**
 * Builds the shelf list in a fixed order: search header, then either the rows or an empty hint,
 * then a closing item.
 */
internal class ShelfListItems(
    private val filtered: List<ShelfAddress>,
    private val searchQuery: MutableState<String>,
    private val onOpenShelf: (String, String, String, String, String) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.item(
            key = null,
            contentType = null,
            content = { ShelfSearchItem(searchQuery)(this) },
        )
        // An empty filter result gets one hint item in place of any rows.
        if (filtered.isEmpty()) {
            scope.item(
                key = null,
                contentType = null,
                content = { EmptyShelvesItem(searchQuery) },
            )
        } else {
            // The count and both index lambdas read this one list, so their indices stay aligned.
            // Index-based lambdas resolve key and content type from the item at that position
            scope.items(
                count = filtered.size,
                key = { index -> ShelfIdKey(filtered[index]) },
                contentType = { index -> NullContentType(filtered[index]) },
                itemContent = ShelfItemContent(filtered, onOpenShelf),
            )
        }
        // This is added after either branch, so it always ends the list.
        scope.item(
            key = null,
            contentType = null,
            content = { ShelfAddButton() },
        )
    }


}
