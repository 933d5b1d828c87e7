/*
 * Draws the shelf list's search box as a lazy-list item, reading and writing one query state
 * shared through the constructor. Typed text is saved uppercased, and a clear icon that appears
 * only while the query has non-blank text resets it.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.obvedor.staff.R

/** Search field item of the shelf list. */
internal class ShelfSearchItem(
    private val searchQuery: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Each edit is uppercased before storing, so typing "a3b" saves "A3B", and the field then
        // shows the uppercased value.
        OutlinedTextField(
            value = searchQuery.value, onValueChange = { searchQuery.value = it.uppercase() },
            modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.search_shelves)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) }, singleLine = true,
            // The clear button is only shown while a query is entered
            trailingIcon = if (searchQuery.value.isNotBlank()) {
                {
                    // Emptying the query makes isNotBlank false, so this button disappears on the
                    // next recomposition.
                    IconButton(onClick = { searchQuery.value = "" }) {
                        Icon(Icons.Default.Clear, contentDescription = null)
                    }
                }
            } else null,
        )
        // Leaves 4 dp below the field before the next list item.
        Spacer(Modifier.height(4.dp))
    }
}
