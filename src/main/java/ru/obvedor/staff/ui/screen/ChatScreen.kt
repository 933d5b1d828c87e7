/*
 * Shows a polling staff chat: ChatScreen keeps the messages, the current user's id, the draft, a
 * sending flag and the last error in remembered state. A local pull function fills that state from
 * the API once on entry and then every five seconds. Sending also goes through the API, followed
 * by a pull. Each message is drawn by MessageBubble, right-aligned for the current user's own
 * messages and left-aligned otherwise, with a role tag colored by roleTagColor.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.staff.data.api.ChatMessage

@Composable
fun ChatScreen() {
    var msgs by remember { mutableStateOf<List<ChatMessage>>(emptyList()) }
    // Stays 0 until the first successful response, so bubbles are not marked as mine before then
    // unless a message's user_id is itself 0.
    var meId by remember { mutableStateOf(0) }
    var draft by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    // Set by a failed pull or send and shown above the list.
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val list = rememberLazyListState()

    // Fetches messages newer than the last known id and scrolls to the newest one.
    suspend fun pull() {
        try {
            // For example, held ids 3, 7 and 5 give since = 7, so only newer messages are
            // requested. An empty list gives 0, which selects the replacing branch below.
            val since = msgs.maxOfOrNull { it.id } ?: 0
            val r = ApiClient.api.chatList(since = since)
            // Refreshed on every successful response, even one with no new items.
            meId = r.me_id
            // Scrolling happens only when something new arrived, so quiet polls leave the user's
            // scroll position alone.
            if (r.items.isNotEmpty()) {
                // A first load replaces the list, later loads append. LazyColumn keys must be
                // unique, so ids that an overlapping pull already appended are dropped.
                msgs = if (since == 0) r.items else (msgs + r.items).distinctBy { it.id }
                if (msgs.isNotEmpty()) list.scrollToItem(msgs.size - 1)
            }
        } catch (e: Throwable) {
            // A failed pull leaves msgs as it was and does not stop the polling loop.
            error = e.message
        }
    }
    // Both effects are keyed on Unit, so each starts once per time the screen enters composition
    // and is cancelled when it leaves.
    LaunchedEffect(Unit) { pull() }
    // Polls for new messages every 5 seconds.
    LaunchedEffect(Unit) {
        // The loop ends only through cancellation. The first poll comes five seconds after the
        // initial load was launched.
        while (true) {
            delay(5_000)
            pull()
        }
    }

    Column(Modifier.fillMaxSize()) {
        error?.let { Text("Ошибка: $it", color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(8.dp)) }
        LazyColumn(
            state = list,
            modifier = Modifier.weight(1f).padding(horizontal = 10.dp),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Keying by id keeps each bubble's identity stable as new messages are appended.
            items(msgs, key = { it.id }) { m ->
                MessageBubble(m, mine = m.user_id == meId)
            }
        }
        Surface(tonalElevation = 2.dp) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Сообщение") },
                    maxLines = 4
                )
                Spacer(Modifier.width(8.dp))
                // The text is captured before the field is cleared, and the sending flag ignores
                // further taps until the launched request finishes.
                FloatingActionButton(
                    onClick = {
                        if (draft.isBlank() || sending) return@FloatingActionButton
                        val text = draft
                        draft = ""
                        sending = true
                        scope.launch {
                            try {
                                ApiClient.api.chatSend(text = text)
                                // The sent message is not added locally; it appears once this pull
                                // fetches it from the server.
                                pull()
                            } catch (e: Throwable) {
                                error = e.message
                            } finally {
                                // Runs whether the send or the pull fails, so the button never
                                // stays blocked.
                                sending = false
                            }
                        }
                    },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) { Icon(Icons.AutoMirrored.Filled.Send, "Отправить") }
            }
        }
    }
}

@Composable
private fun MessageBubble(m: ChatMessage, mine: Boolean) {
    // The current user's bubbles use the primary colors, while everyone else's use the surface
    // colors.
    val bg = if (mine) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
    val fg = if (mine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Surface(shape = RoundedCornerShape(14.dp), color = bg, shadowElevation = 1.dp) {
            // The 280 dp cap makes long messages wrap instead of spanning the row.
            Column(Modifier.padding(10.dp).widthIn(max = 280.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A blank author name is shown as a dash.
                    Text(
                        m.author_name.ifBlank { "—" },
                        color = fg,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 12.sp
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        m.author_role,
                        color = roleTagColor(m.author_role),
                        fontWeight = FontWeight.Bold,
                        fontSize = 10.sp
                    )
                }
                Spacer(Modifier.padding(top = 2.dp))
                Text(m.body, color = fg)
                // The timestamp string is shown as received, dimmed to 65% alpha, and only when it
                // is not blank.
                if (m.created_at.isNotBlank()) {
                    Text(m.created_at, color = fg.copy(alpha = 0.65f), fontSize = 10.sp)
                }
            }
        }
    }
}

/**
 * Matches the exact role string. Any other value, including an empty one, falls back to grey.
 */
private fun roleTagColor(r: String): Color = when (r) {
    "developer" -> Color(0xFFCE93D8)
    "admin" -> Color(0xFFFFD180)
    "buh" -> Color(0xFFA5D6A7)
    "manager" -> Color(0xFF90CAF9)
    else -> Color(0xFFBDBDBD)
}
