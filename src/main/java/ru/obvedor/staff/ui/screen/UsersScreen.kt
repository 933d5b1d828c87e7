/*
 * Shows the staff user list for an admin. One request runs when the screen enters composition and
 * fills a state-held list. The spinner and any error sit above a LazyColumn whose content is built
 * by UsersListContent from that same holder. The holder is passed in, not its current value.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.User

/** Список сотрудников (для админа). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UsersScreen(onBack: () -> Unit) {
    // The holder is kept as a plain val rather than a delegated var. That way the holder object
    // itself can be handed to UsersListContent, which then reads the list when it runs.
    val users = remember { mutableStateOf<List<User>>(emptyList()) }
    // Loading starts as true so the spinner shows before the first request has even started.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // The Unit key makes the load run once per entry into composition. The screen offers no retry.
    LaunchedEffect(Unit) {
        try {
            val r = ApiClient.api.usersList()
            // On a reply that is not ok, the list stays empty and the server's error text is shown
            // in its place.
            if (r.ok) users.value = r.items else error = r.error
        } catch (e: Throwable) { error = e.message } finally { loading = false }
    }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Пользователи") },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") } },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primary,
                titleContentColor = MaterialTheme.colorScheme.onPrimary,
                navigationIconContentColor = MaterialTheme.colorScheme.onPrimary),
        )
    }) { pad ->
        Column(Modifier.padding(pad)) {
            // The spinner and the error are separate ifs, but finally clears loading, so they
            // never show together once the request ends.
            if (loading) CircularProgressIndicator(Modifier.padding(16.dp))
            error?.let { Text("Ошибка: $it", color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
            LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
                content = UsersListContent(users))
        }
    }
}
