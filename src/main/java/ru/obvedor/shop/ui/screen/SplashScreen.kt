/*
 * Shows a full-screen burgundy splash with a centered column of cream badge, store name, subtitle
 * and gold spinner. A single coroutine effect times the screen and then calls back to the caller.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.cream
import ru.obvedor.shop.ui.theme.gold

// Стартовый экран: логотип-бейдж, название и спиннер; после паузы вызывает onDone.
@Composable
fun SplashScreen(onDone: () -> Unit) {
    // Keyed on Unit, so the effect starts once on entering composition and recomposition does not
    // restart it; leaving composition early cancels it, and then onDone is never called.
    LaunchedEffect(Unit) {
        // 1300 ms, so the splash stays about 1.3 seconds.
        delay(1300)
        onDone()
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(burgundy),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The content lambda is empty, so the badge is a plain 124 dp cream circle.
            Surface(
                modifier = Modifier.size(124.dp).clip(CircleShape),
                shape = CircleShape,
                color = cream,
            ) { }
            Text("Мягкая нить 12",
                modifier = Modifier.padding(top = 20.dp),
                color = cream, fontSize = 26.sp,
                fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            Text("Оптовый трикотаж",
                modifier = Modifier.padding(top = 4.dp),
                color = cream.copy(alpha = 0.85f), fontSize = 14.sp)
            // Takes no progress value, so it spins indefinitely and does not reflect real loading.
            CircularProgressIndicator(
                modifier = Modifier.padding(top = 28.dp).size(28.dp),
                color = gold, strokeWidth = 3.dp,
            )
        }
    }
}
