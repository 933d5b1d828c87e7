package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import ru.obvedor.staff.data.api.User

/**
 * Ids must be unique within the list, since the lazy list rejects duplicate keys; rows keep their
 * state across reordering.
 */
private val UsersListKey: (User) -> Any =
    { user -> user.id }

/** Заполняет список строками пользователей из состояния. */
private class UsersListContent(private val itemsState: MutableState<List<User>>) :
    (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // The list is read on each call, so a newly assigned list is used.
        val items = itemsState.value
        scope.items(
            items = items,
            key = UsersListKey,
        ) { user ->
            UserRow(user = user)
        }
    }
}
