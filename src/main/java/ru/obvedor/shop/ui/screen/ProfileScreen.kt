/*
 * Renders the account screen from vm.user. With no user it shows only a sign-in prompt; otherwise
 * it seeds five editable fields from the user, sends them to vm.updateProfile on save and forwards
 * the returned message through onMessage. Admin, promotions and orders navigation goes to the
 * passed callbacks, and logout goes to vm.logout. The saving flag ties the save button to the
 * pending update: it is set before the request and cleared only in the update's callback.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.obvedor.shop.AppViewModel
import ru.obvedor.shop.data.UpdateProfileReq
import ru.obvedor.shop.notifications.NotificationPreference
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.cream
import ru.obvedor.shop.ui.theme.darkInk
import ru.obvedor.shop.ui.theme.goldLight
import ru.obvedor.shop.ui.theme.warmGrey
import ru.obvedor.shop.ui.theme.SeasonalTheme

/**
 * Личный кабинет: для неавторизованного пользователя — приглашение войти, иначе
 * карточка-приветствие в цветах текущей сезонной палитры ([SeasonalTheme]) и форма профиля.
 */
@Composable
fun ProfileScreen(
    vm: AppViewModel,
    onAuth: () -> Unit,
    onOrders: () -> Unit,
    onAdmin: () -> Unit,
    onPromotions: () -> Unit,
    onMessage: (String) -> Unit,
) {
    // Read once per composition; after the null check, Kotlin smart-casts it, so the code below
    // uses user as non-null.
    val user = vm.user
    if (user == null) {
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Вы не авторизованы", color = darkInk, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text("Войдите или зарегистрируйтесь, чтобы оформлять заказы", color = warmGrey, modifier = Modifier.padding(top = 6.dp, bottom = 18.dp))
            Button(onClick = onAuth, colors = ButtonDefaults.buttonColors(containerColor = burgundy)) {
                Text("Войти или зарегистрироваться")
            }
        }
        // Returning here means none of the form state or controls below is composed while vm.user
        // is null.
        return
    }

    // Keyed on user, so when vm.user changes to a value that is not equal to the old one, the text
    // is re-seeded from it and any unsaved edits are dropped; a null field starts as an empty
    // string.
    var name by remember(user) { mutableStateOf(user.name ?: "") }
    var email by remember(user) { mutableStateOf(user.email ?: "") }
    var phone by remember(user) { mutableStateOf(user.phone ?: "") }
    var company by remember(user) { mutableStateOf(user.company ?: "") }
    var address by remember(user) { mutableStateOf(user.address ?: "") }
    // Not keyed on user, so a pending save stays marked even if the user value changes meanwhile.
    var saving by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Card(
            colors = CardDefaults.cardColors(containerColor = SeasonalTheme.palette.header),
            modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp),
        ) {
            Column(Modifier.padding(24.dp)) {
                Text("ВАШ ЛИЧНЫЙ КАБИНЕТ", color = goldLight, style = MaterialTheme.typography.labelMedium)
                // Falls back to the login when name is null or blank; for example, name "  " with
                // login "ivan" gives "Здравствуйте, ivan", and with both missing the text ends
                // right after the comma.
                Text(
                    "Здравствуйте, ${user.name?.takeIf { it.isNotBlank() } ?: user.login.orEmpty()}",
                    color = cream, fontSize = 24.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(top = 12.dp),
                )
                // Admins see their login in this line, while everyone else sees a plain welcome.
                Text(
                    if (vm.isAdmin) "Администратор · ${user.login.orEmpty()}" else "Рады видеть вас снова",
                    color = cream, modifier = Modifier.padding(top = 8.dp),
                )
            }
        }

        // The admin-panel entry is composed only when vm.isAdmin is true, so other users never get
        // the button.
        if (vm.isAdmin) {
            Button(
                onClick = onAdmin,
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            ) { Text("🛡 Админ-панель") }
        }
        OutlinedButton(
            onClick = onPromotions,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("🏷 Участвовать в промоакциях") }

        NotificationPreference()

        OutlinedTextField(name, { name = it }, label = { Text("Имя / организация") }, modifier = Modifier.fillMaxWidth(),
            singleLine = true)
        OutlinedTextField(phone, { phone = it }, label = { Text("Телефон") },
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            singleLine = true)
        OutlinedTextField(email, { email = it }, label = { Text("E-mail") },
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            singleLine = true)
        OutlinedTextField(company, { company = it }, label = { Text("Компания (необязательно)") },
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            singleLine = true)
        // Address is the only field without singleLine, so it can wrap onto several lines.
        OutlinedTextField(address, { address = it }, label = { Text("Адрес доставки") },
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp))

        // Each value is trimmed, and cleared fields are sent as empty strings rather than null.
        // The callback ignores its first argument, so every outcome takes the same path: it
        // re-enables the button and shows msg.
        Button(
            onClick = {
                saving = true
                vm.updateProfile(
                    UpdateProfileReq(
                        name = name.trim(), email = email.trim(), phone = phone.trim(),
                        company = company.trim(), address = address.trim(),
                    )
                ) { _, msg -> saving = false; onMessage(msg) }
            },
            enabled = !saving,
            colors = ButtonDefaults.buttonColors(containerColor = burgundy),
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        ) { Text(if (saving) "Сохранение…" else "Сохранить") }

        OutlinedButton(
            onClick = onOrders,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) { Text("📦 Мои заказы") }

        // The message is shown only from inside logout's callback. If vm.user becomes null, the
        // next composition shows the sign-in prompt instead of this form.
        OutlinedButton(
            onClick = { vm.logout { onMessage("Вы вышли из аккаунта") } },
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) { Text("Выйти из аккаунта") }
    }
}
