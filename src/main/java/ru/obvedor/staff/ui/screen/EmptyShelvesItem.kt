/*
 * Shows a centered placeholder for an empty shelf list. Its message depends on whether the shared
 * search query holds non-blank text.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Declared on LazyItemScope so it is emitted as an item inside a lazy list. Reading the query
 * state makes it recompose when the query changes.
 */
@Composable
internal fun LazyItemScope.EmptyShelvesItem(searchQuery: MutableState<String>) {
    Box(
        modifier = Modifier.fillMaxWidth().padding(48.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("📭", fontSize = 40.sp)
            Spacer(Modifier.height(8.dp))
            // A query of only spaces, such as "   ", counts as no search and shows the add-shelf
            // hint. Any other text is quoted back in the message.
            Text(
                if (searchQuery.value.isNotBlank()) "Нет полок по запросу «${searchQuery.value}»" else "Полок пока нет. Нажмите «Добавить полку»",
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp
            )
        }
    }
}
