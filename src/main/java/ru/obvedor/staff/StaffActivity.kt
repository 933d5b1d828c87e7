/*
 * Hosts the staff interface in its own activity: onCreate sets the Compose content to StaffRoot,
 * wrapped in a Material theme with the default light colour scheme.
 */
package ru.obvedor.staff

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import ru.obvedor.staff.ui.nav.StaffRoot

/** Панель сотрудника: своя активити со своей навигацией поверх магазина. */
class StaffActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme(colorScheme = lightColorScheme()) { StaffRoot() } }
    }
}
