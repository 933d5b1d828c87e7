// Камера — устройство, которого здесь нет, поэтому вместо сканирования код (артикул) вводится
// вручную; дальше путь тот же, что у отсканированного кода: поиск по SKU и открытие карточки.
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException
import ru.obvedor.staff.data.api.ApiClient

/**
 * The typed code, a busy flag and an error message are remembered here, and find() changes all
 * three. The Search key and the button both call find(), so its own guard is what stops an empty
 * or overlapping lookup. The button's enabled flag covers only the button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScannerScreen(onBack: () -> Unit, onOpenProduct: (Int) -> Unit) {
    // It is held with remember, not rememberSaveable, so the typed code is lost if the composition
    // is recreated.
    var code by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // A null value means no message. It is cleared on every edit and at the start of every lookup.
    var error by remember { mutableStateOf<String?>(null) }
    // The scope belongs to this composition, so leaving the screen cancels a lookup that is still
    // pending.
    val scope = rememberCoroutineScope()

    // Найденный товар открывается сразу; неизвестный код оставляет на экране ошибку сервера.
    fun find() {
        // Surrounding spaces are dropped, so " KN-010 " is sent as "KN-010". Input that is only
        // spaces becomes empty and returns here.
        val sku = code.trim()
        if (sku.isEmpty() || busy) return
        scope.launch {
            // The old message is removed as soon as the new request begins, so it is not shown
            // beside the spinner.
            busy = true; error = null
            // The finally block resets busy after success and after any failure, so the button and
            // the Search key work again. An HTTP error body is read for its JSON "error" field. A
            // missing body, a body that is not JSON, or one without that key makes runCatching
            // yield null, and the exception's own message is shown.
            try {
                val r = ApiClient.api.productBySku(sku = sku)
                val p = r.product
                // A lookup counts as success only when the reply is ok and also holds a product.
                // The screen passes the product's numeric id onward, not the SKU. Otherwise the
                // server's error text is shown, or the fixed fallback when it sent none.
                if (r.ok && p != null) onOpenProduct(p.id) else error = r.error ?: "Товар не найден"
            } catch (e: HttpException) {
                // Сервер отвечает на неизвестный код статусом 404 с текстом ошибки в теле.
                error = runCatching { JSONObject(e.response()?.errorBody()?.string() ?: "").getString("error") }
                    .getOrNull() ?: e.message
            } catch (e: Throwable) { error = e.message } finally { busy = false }
        }
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Сканер") },
            navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад") }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primary,
                titleContentColor = MaterialTheme.colorScheme.onPrimary,
                navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
            ),
        )
    }) { pad ->
        Column(Modifier.padding(pad).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Камера недоступна — введите код товара (артикул)", color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Any edit also clears the error, so a message never stays next to a code it does not
            // belong to. Capitalization.Characters is only a keyboard hint. Lowercase text is
            // still sent exactly as typed.
            OutlinedTextField(
                value = code, onValueChange = { code = it; error = null },
                modifier = Modifier.fillMaxWidth(), singleLine = true, label = { Text("Код товара") },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters, imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { find() }),
            )
            // isNotBlank matches the trim-and-empty check inside find(), so the button is never
            // enabled for input that find() would ignore.
            Button(onClick = { find() }, enabled = code.isNotBlank() && !busy, modifier = Modifier.fillMaxWidth()) { Text("Найти") }
            if (busy) CircularProgressIndicator()
            error?.let { Text("⚠️ $it", color = MaterialTheme.colorScheme.error) }
        }
    }
}
