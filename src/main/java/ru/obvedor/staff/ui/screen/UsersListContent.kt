/*
 * Renders users as cards inside a lazy list. UsersListContent acts as the content lambda for a
 * LazyListScope: each invoke reads the current list from the shared MutableState and emits one
 * UserRow per user, keyed by id.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obvedor.staff.data.api.User

/**
 * Keying by id keeps each row tied to its user when the list reorders; ids must be unique, because
 * a lazy list throws on duplicate keys.
 */
private val UsersListKey: (User) -> Any =
    { user -> user.id }

/** Заполняет список строками пользователей из состояния. */
internal class UsersListContent(private val itemsState: MutableState<List<User>>) :
    (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // The list is read at invoke time, not at construction, so each call uses whatever list
        // the state holds then.
        val items = itemsState.value
        scope.items(
            items = items,
            key = UsersListKey,
        ) { user ->
            UserRow(user = user)
        }
    }
}

/** Строка пользователя: имя, логин и роль, e-mail, склад. */
@Composable
private fun UserRow(user: User) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(Modifier.padding(12.dp)) {
            // A blank name falls back to the login, so the title is empty only when both are
            // blank.
            Text(user.name.ifBlank { user.login }, fontWeight = FontWeight.SemiBold)
            Text("${user.login} · ${user.role}", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
            // Blank e-mail or work_location drops that line entirely rather than showing an empty
            // label.
            if (user.email.isNotBlank()) Text(user.email, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            if (user.work_location.isNotBlank()) Text("Склад: ${locationLabel(user.work_location)}", fontSize = 12.sp)
        }
    }
}
