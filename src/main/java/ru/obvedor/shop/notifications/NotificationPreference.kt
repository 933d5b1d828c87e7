/*
 * Renders a promotion-notifications toggle that keeps three pieces of Compose state in step with
 * PromotionNotifications: the stored preference, whether notifications are currently allowed, and
 * whether the last permission request was refused. Turning the switch on at API 33+ goes through
 * the permission launcher, whose result writes the preference. Every other switch change writes it
 * directly. Both paths re-read allowed afterwards, and ON_RESUME re-reads the stored values so
 * changes made outside this screen appear.
 */
package ru.obvedor.shop.notifications

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect

/** Настройка «Уведомления об акциях»: переключатель, при включении - запрос
 *  POST_NOTIFICATIONS на 33+; если запретили/выключено в настройках Android -
 *  кнопка перехода в настройки уведомлений приложения. */
@Composable
fun NotificationPreference() {
    val ctx = LocalContext.current
    var enabled by remember { mutableStateOf(PromotionNotifications.enabled(ctx)) }
    var allowed by remember { mutableStateOf(PromotionNotifications.allowed(ctx)) }
    // Only in remembered state, never stored: it is set true by a refused request and cleared by a
    // granted one.
    var permissionDenied by remember { mutableStateOf(false) }

    // Возврат из системных настроек - перечитать разрешение
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        enabled = PromotionNotifications.enabled(ctx)
        allowed = PromotionNotifications.allowed(ctx)
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        permissionDenied = !granted
        // The stored preference follows the grant result, not the switch position, so a refusal
        // stores false and the switch springs back off.
        PromotionNotifications.setEnabled(ctx, granted)
        enabled = granted
        allowed = PromotionNotifications.allowed(ctx)
    }

    Column {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Уведомления об акциях", style = MaterialTheme.typography.titleSmall)
                Text(
                    "Без спама · можно отключить в любой момент",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Switch(
                checked = enabled,
                onCheckedChange = { on ->
                    if (on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        // Turning off, or turning on below API 33 where there is no runtime
                        // request, writes the preference directly.
                        PromotionNotifications.setEnabled(ctx, on)
                        enabled = on
                        allowed = PromotionNotifications.allowed(ctx)
                    }
                },
            )
        }
        // Example: preference on but notifications blocked gives enabled=true and allowed=false,
        // so the button shows. After a refusal it also shows even though enabled is false.
        if ((enabled && !allowed) || permissionDenied) {
            // Opens this app's notification settings page; coming back triggers the ON_RESUME
            // re-read above.
            TextButton(onClick = {
                ctx.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName),
                )
            }) { Text("Разрешить в настройках Android") }
        }
    }
}
