/*
 * Login and registration form with two modes. Login sends only login and password; registration
 * adds name, e-mail and phone in a RegisterReq. Both paths call AppViewModel with the same result
 * callback, which re-enables the button, shows the message and calls onDone on success. busy
 * disables the button between the tap and that callback, so a second request cannot be sent while
 * one is pending.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import ru.obvedor.shop.AppViewModel
import ru.obvedor.shop.data.RegisterReq
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.warmGrey

/**
 * Вход по логину и паролю или регистрация. Сообщение сервера уходит в onMessage, при успехе
 * вызывается onDone (AppRoot возвращает туда, откуда пришли).
 */
@Composable
fun PasswordAuthScreen(vm: AppViewModel, onDone: () -> Unit, onMessage: (String) -> Unit) {
    // Mode switch; false is login, true is registration.
    var register by remember { mutableStateOf(false) }
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    // Set on tap and cleared only by result, so the button stays disabled until the view model
    // calls back.
    var busy by remember { mutableStateOf(false) }
    // Every outcome reaches onMessage, success included, and onDone runs after the message.
    val result: (Boolean, String) -> Unit = { ok, msg -> busy = false; onMessage(msg); if (ok) onDone() }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(Modifier.padding(bottom = 8.dp)) {
            // The active mode's label is burgundy and the other is grey.
            TextButton(onClick = { register = false }) { Text("Вход", color = if (register) warmGrey else burgundy) }
            TextButton(onClick = { register = true }) { Text("Регистрация", color = if (register) burgundy else warmGrey) }
        }
        OutlinedTextField(login, { login = it }, label = { Text("Логин") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
        OutlinedTextField(password, { password = it }, label = { Text("Пароль") },
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp), singleLine = true)
        // The extra fields are drawn only in registration mode but stay in state, so switching to
        // login and back keeps what was typed.
        if (register) {
            OutlinedTextField(name, { name = it }, label = { Text("Имя / организация") },
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp), singleLine = true)
            OutlinedTextField(email, { email = it }, label = { Text("E-mail") },
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp), singleLine = true)
            OutlinedTextField(phone, { phone = it }, label = { Text("Телефон") },
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp), singleLine = true)
        }
        // Registration trims every field except the password, while login sends both values
        // exactly as typed.
        Button(
            onClick = {
                busy = true
                if (register) vm.register(RegisterReq(login.trim(), password, name.trim(), email.trim(), phone.trim()), result)
                else vm.login(login, password, result)
            },
            enabled = !busy,
            colors = ButtonDefaults.buttonColors(containerColor = burgundy),
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        ) { Text(if (register) "Зарегистрироваться" else "Войти") }
    }
}
