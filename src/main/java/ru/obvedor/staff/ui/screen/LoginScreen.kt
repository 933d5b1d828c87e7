/*
 * Shows the staff login form and exchanges the entered credentials for a session. The fields start
 * from the values already held in Session. The button launches the login request in the
 * composable's scope and disables itself while the request runs. A reply counts as a success only
 * when it is ok and carries both a token and a user; the session is then filled and onLoggedIn
 * navigates away. Every other outcome ends in an error string shown under the password field.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException
import ru.obvedor.staff.data.Session
import ru.obvedor.staff.data.api.ApiClient

/** Вход сотрудника; логин и пароль подставлены из данных, сохранённых мостом магазина. */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    var login by remember { mutableStateOf(Session.login) }
    var password by remember { mutableStateOf(Session.password) }
    var loading by remember { mutableStateOf(false) }
    // A null value means no error is displayed; it is cleared at the start of each attempt.
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("ЖВ37", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary)
        Text("Вход для сотрудников", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(login, { login = it }, Modifier.fillMaxWidth(), label = { Text("Логин") }, singleLine = true)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Пароль") },
            singleLine = true, visualTransformation = PasswordVisualTransformation())
        error?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = MaterialTheme.colorScheme.error)
        }
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = {
                loading = true; error = null
                scope.launch {
                    // The finally block resets loading on every path, so the button unlocks again
                    // after a failure. For an HTTP error the body is parsed as JSON. A missing
                    // body becomes an empty string, which JSONObject rejects, so the status text
                    // from e.message() is shown instead.
                    try {
                        // Only the login is trimmed; the password is sent exactly as typed, so any
                        // leading or trailing spaces in it are kept.
                        val r = ApiClient.api.login(login = login.trim(), password = password)
                        if (r.ok && r.token != null && r.user != null) {
                            // The token and user are stored before onLoggedIn runs, so the screens
                            // it opens already find them in Session.
                            Session.token = r.token
                            Session.saveUser(r.user)
                            onLoggedIn()
                        } else error = r.error ?: "Не удалось войти"
                    } catch (e: HttpException) {
                        // Ответ 401/403 несёт JSON с полем error — показываем текст сервера.
                        error = runCatching { JSONObject(e.response()?.errorBody()?.string() ?: "").getString("error") }
                            .getOrDefault(e.message())
                    } catch (e: Throwable) {
                        // Any other failure, such as no connection, shows its own message. The
                        // HttpException clause must come first, because this one would otherwise
                        // catch it.
                        error = e.message
                    } finally { loading = false }
                }
            },
            enabled = !loading && login.isNotBlank() && password.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text("Войти")
        }
    }
}
