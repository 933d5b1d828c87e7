/*
 * Renders the checkout form, checks the entered contact, delivery and passport details, and starts
 * the order request. The form state lives in remembered Compose state, some of it pre-filled once
 * from the user in AppViewModel, and the cart comes from CartStore as observed state. Pressing the
 * confirm button runs the checks in a fixed order and shows only the first failure through
 * onMessage. If every check passes, the labels are mapped to server codes, the dates are turned
 * into ISO form, and submitOrder is launched with the shared busy state.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.obvedor.shop.AppViewModel
import ru.obvedor.shop.data.CartStore
import ru.obvedor.shop.data.CreateOrderReq
import ru.obvedor.shop.data.OrderItemReq
import ru.obvedor.shop.data.Repository
import ru.obvedor.shop.ui.common.formatPrice
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.darkInk
import ru.obvedor.shop.ui.theme.warmGrey

/**
 * Accepts a ready ISO date as it is, otherwise looks for the first DD.MM.YYYY match anywhere in
 * the trimmed text and reorders it, so "12.03.2020" becomes "2020-03-12"; other input gives null.
 */
private fun toIsoDate(input: String): String? {
    val s = input.trim()
    if (Regex("\\d{4}-\\d{2}-\\d{2}").matches(s)) return s
    val m = Regex("(\\d{2})\\.(\\d{2})\\.(\\d{4})").find(s) ?: return null
    val g = m.groupValues
    return "${g[3]}-${g[2]}-${g[1]}"
}

/** Код доставки для сервера */
private fun shippingCode(label: String): String =
    when (label) { "Почта России" -> "pochta"; "Самовывоз" -> "pickup"; else -> "cdek" }

/**
 * Any label other than the card one, including the default "Безналичный расчёт", maps to "bank".
 */
private fun paymentCode(label: String): String =
    if (label == "Картой онлайн") "card" else "bank"

/** Возраст по дате ГГГГ-ММ-ДД; -1 — если не распарсилось. */
private fun ageFromIso(iso: String): Int {
    // Input with fewer than three dash-separated parts, or a non-number part, throws here and ends
    // up as -1.
    return try {
        val (y, mo, d) = iso.split("-").map { it.toInt() }
        val now = java.util.Calendar.getInstance()
        var age = now.get(java.util.Calendar.YEAR) - y
        val cm = now.get(java.util.Calendar.MONTH) + 1
        val cd = now.get(java.util.Calendar.DAY_OF_MONTH)
        // Age drops by one when this year's birthday has not come yet, so a year difference of 18
        // with the birthday still ahead gives 17.
        if (cm < mo || (cm == mo && cd < d)) age--
        age
    } catch (e: Exception) { -1 }
}

/**
 * The dates and passport number are validated only on button press, not while typing.
 */
@Composable
fun CheckoutScreen(vm: AppViewModel, onDone: () -> Unit, onMessage: (String) -> Unit) {
    // The Repository is created once per composition of this screen and is handed to each submit.
    val repo = remember { Repository() }
    val scope = rememberCoroutineScope()
    // Any cart change recomposes the screen, and the total is recomputed from the current items on
    // each pass.
    val items by CartStore.items.collectAsState()
    val total = CartStore.totalOf(items)
    val user = vm.user

    // The user's values are read only when the state is first created, so later changes to vm.user
    // do not overwrite what was typed.
    var name by remember { mutableStateOf(user?.name ?: "") }
    var phone by remember { mutableStateOf(user?.phone ?: "") }
    var email by remember { mutableStateOf(user?.email ?: "") }
    var city by remember { mutableStateOf("") }
    var addr by remember { mutableStateOf(user?.address ?: "") }
    var comment by remember { mutableStateOf("") }
    // These default labels must equal the chip labels below, because selection is found by string
    // comparison.
    var shipping by remember { mutableStateOf("СДЭК") }
    var payment by remember { mutableStateOf("Безналичный расчёт") }
    // паспортные данные — обязательны перед отправкой
    var passportSeries by remember { mutableStateOf("") }
    var passportIssuedBy by remember { mutableStateOf("") }
    var passportIssuedAt by remember { mutableStateOf("") } // ДД.ММ.ГГГГ
    var birthDate by remember { mutableStateOf("") }        // ДД.ММ.ГГГГ
    var consent by remember { mutableStateOf(false) }
    // The MutableState object itself is kept so submitOrder can write to it from the coroutine,
    // while busy reads and writes the same value.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState

    // With an empty cart only the message is shown and nothing can be submitted.
    if (items.isEmpty()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { Text("Корзина пуста", color = darkInk, fontWeight = FontWeight.SemiBold) }
        return
    }

    // Scrolls vertically because the form is taller than most screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        SectionTitle("Контактные данные")
        OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text("ФИО *") }, singleLine = true)
        OutlinedTextField(value = phone, onValueChange = { phone = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            label = { Text("Телефон *") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true)
        OutlinedTextField(value = email, onValueChange = { email = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            label = { Text("E-mail") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true)

        SectionTitle("Доставка")
        // The chip labels are the same strings shippingCode matches, so a renamed label would
        // silently fall through to "cdek".
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CategoryChip("СДЭК", shipping == "СДЭК") { shipping = "СДЭК" }
            CategoryChip("Почта России", shipping == "Почта России") { shipping = "Почта России" }
            CategoryChip("Самовывоз", shipping == "Самовывоз") { shipping = "Самовывоз" }
        }
        // City and address are marked required, yet the checks skip both for pickup.
        OutlinedTextField(value = city, onValueChange = { city = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            label = { Text("Город / населённый пункт *") }, singleLine = true)
        OutlinedTextField(value = addr, onValueChange = { addr = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            label = { Text("Адрес / ПВЗ *") })

        SectionTitle("Оплата")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CategoryChip("Безналичный расчёт", payment == "Безналичный расчёт") { payment = "Безналичный расчёт" }
            CategoryChip("Картой онлайн", payment == "Картой онлайн") { payment = "Картой онлайн" }
        }

        SectionTitle("Паспортные данные (для оптовой отгрузки)")
        Text(
            "Требуются по правилам оптовой торговли",
            modifier = Modifier.padding(bottom = 4.dp),
            color = warmGrey,
            fontSize = 12.sp,
        )
        // The number keyboard does not stop spaces or other characters from being typed, and the
        // submit check keeps only the digits, so "4506 123456" counts as 10 digits.
        OutlinedTextField(value = passportSeries, onValueChange = { passportSeries = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text("Серия и номер паспорта *") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        OutlinedTextField(value = passportIssuedBy, onValueChange = { passportIssuedBy = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            label = { Text("Кем выдан паспорт *") })
        // Both date fields are free text and go through toIsoDate, so a date typed as YYYY-MM-DD
        // also passes.
        OutlinedTextField(value = passportIssuedAt, onValueChange = { passportIssuedAt = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            label = { Text("Дата выдачи паспорта *") }, singleLine = true)
        OutlinedTextField(value = birthDate, onValueChange = { birthDate = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            label = { Text("Дата рождения *") }, singleLine = true)
        OutlinedTextField(value = comment, onValueChange = { comment = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            label = { Text("Комментарий к заказу") })
        Row(modifier = Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = consent, onCheckedChange = { consent = it })
            Text("Согласен на обработку персональных данных", color = darkInk, fontSize = 13.sp)
        }

        Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("К оплате:", color = darkInk, fontSize = 16.sp)
            Text(formatPrice(total), color = burgundy, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }

        // Only the first failing rule in this order is reported, so fixing one error can reveal
        // the next on the following press.
        Button(
            onClick = {
                val pdigits = passportSeries.filter { it.isDigit() }
                when {
                    name.isBlank() || phone.isBlank() -> onMessage("Укажите ФИО и телефон")
                    shipping != "Самовывоз" && (city.isBlank() || addr.isBlank()) ->
                        onMessage("Укажите город и адрес доставки")
                    pdigits.length != 10 -> onMessage("Серия и номер паспорта — 10 цифр")
                    passportIssuedBy.isBlank() -> onMessage("Укажите, кем выдан паспорт")
                    toIsoDate(passportIssuedAt) == null -> onMessage("Дата выдачи в формате ДД.ММ.ГГГГ")
                    toIsoDate(birthDate) == null -> onMessage("Дата рождения в формате ДД.ММ.ГГГГ")
                    // The !! holds because the previous branch already stopped a null birth date,
                    // and a -1 result would also fall below 18.
                    ageFromIso(toIsoDate(birthDate)!!) < 18 -> onMessage("Оформление доступно с 18 лет")
                    !consent -> onMessage("Подтвердите согласие на обработку данных")
                    else -> {
                        // Setting busy before launching disables the button and changes its text
                        // until the state is reset.
                        busy = true
                        // The !! calls rely on the earlier branches having rejected null dates,
                        // and the address is sent even for pickup, where it may be blank.
                        val req = CreateOrderReq(
                            client_name = name.trim(), client_phone = phone.trim(),
                            client_email = email.trim(),
                            shipping_method = shippingCode(shipping),
                            delivery_addr = addr.trim(), delivery_city = city.trim(),
                            payment_method = paymentCode(payment), comment = comment.trim(),
                            shipping_cost = 0.0,
                            items = items.map { OrderItemReq(it.productId, it.qty, it.price, it.size, it.color) },
                            passport_series = pdigits,
                            passport_issued_by = passportIssuedBy.trim(),
                            passport_issued_at = toIsoDate(passportIssuedAt)!!,
                            birth_date = toIsoDate(birthDate)!!,
                            consent_pd = true,
                        )
                        // On failure submitOrder resets busy, so the button becomes usable again
                        // and the cart is kept for a retry.
                        scope.launch { submitOrder(repo, req, onMessage, onDone, busyState) }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 24.dp),
            enabled = !busy,
            colors = ButtonDefaults.buttonColors(containerColor = burgundy),
        ) {
            // The label follows the same busy state that controls enabled.
            Text(if (busy) "Оформляем…" else "Подтвердить заказ")
        }
    }
}

/**
 * Gives every section heading the same spacing and burgundy style.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(top = 18.dp, bottom = 8.dp),
        color = burgundy,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
