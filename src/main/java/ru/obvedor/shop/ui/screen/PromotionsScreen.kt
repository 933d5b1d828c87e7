/*
 * Shows the store's promotions as a scrollable list that can be reloaded on demand. Remembered
 * Compose state holds the loaded list, a loading flag, an error message and a refresh counter.
 * Changing the counter restarts the effect, which calls the promotions API and stores either the
 * items or an error. The list reads that state on each recomposition to choose among a spinner, an
 * error card, an empty-state card and the promotion cards.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import ru.obvedor.shop.data.Net
import ru.obvedor.shop.data.Promotion
import ru.obvedor.shop.notifications.NotificationPreference

@Composable
fun PromotionsScreen() {
    // Only a successful response replaces this list, so after a failed reload the old cards stay
    // visible below the error card.
    var items by remember { mutableStateOf<List<Promotion>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // The value is never read, only used as the effect key; starting at 0 makes the first
    // composition load once.
    var refresh by remember { mutableIntStateOf(0) }
    val uri = LocalUriHandler.current

    // Reloads the promotions every time the refresh counter changes
    LaunchedEffect(refresh) {
        // Set again on every reload so the spinner returns on refresh, even while earlier items
        // are still shown.
        loading = true
        try {
            val r = Net.api().promotions()
            if (r.success) {
                items = r.items
                error = null
            } else {
                // Uses the server's own error text when present, otherwise this fixed fallback.
                error = r.error ?: "Не удалось загрузить акции"
            }
        } catch (e: CancellationException) {
            // Cancelled by a newer refresh or by leaving the screen: no network failure to show.
            throw e
        } catch (_: Exception) {
            // Any other failure gets one generic connection message, and the items stay unchanged.
            error = "Нет соединения. Попробуйте ещё раз."
        }
        // Skipped when the effect is cancelled, because the rethrow leaves early; the newer run
        // sets loading itself.
        loading = false
    }

    LazyColumn(
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Text("Выгодно и с заботой", style = MaterialTheme.typography.headlineSmall)
            Text(
                "Предложения магазина — всегда под рукой",
                style = MaterialTheme.typography.bodyMedium
            )
            NotificationPreference()
            // Each tap bumps the key, which cancels a running load and starts a new one.
            TextButton(onClick = { refresh++ }) { Text("Обновить") }
        }
        if (loading) {
            item { CircularProgressIndicator() }
        }
        if (error != null) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Text(
                        error!!,
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        }
        // Appears only after a successful load returns no items, not while loading or after an
        // error.
        if (!loading && error == null && items.isEmpty()) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Text(
                        "Пока нет активных акций. Загляните позже!",
                        modifier = Modifier.padding(20.dp)
                    )
                }
            }
        }
        // Keys must be distinct ids, so Compose keeps each card's identity when a refresh replaces
        // the list.
        items(items, key = { it.id }) { p ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(p.title, style = MaterialTheme.typography.titleMedium)
                    p.text?.let {
                        Text(it, style = MaterialTheme.typography.bodyMedium)
                    }
                    // The details button appears only for promotions that have a link, which opens
                    // through the platform URI handler.
                    p.linkUrl?.let { link ->
                        TextButton(
                            onClick = { uri.openUri(link) },
                            contentPadding = PaddingValues(0.dp)
                        ) { Text("Подробнее") }
                    }
                }
            }
        }
    }
}
