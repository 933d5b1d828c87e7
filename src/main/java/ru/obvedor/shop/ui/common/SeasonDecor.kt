/*
 * Draws seasonal decorations with Compose. One private drawing routine renders a leaf for
 * "autumn", a five-petal flower for "spring" and a six-armed flake for "winter", and draws nothing
 * for any other season. Three composables read the season and palette from SeasonalTheme and place
 * that symbol in a thin ribbon, beside a banner title, or scattered across a screen background.
 * The background drifts only when the theme's animations flag is on, the system animator scale is
 * enabled and the season is not "classic".
 */
package ru.obvedor.shop.ui.common

import android.provider.Settings
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obvedor.shop.ui.theme.SeasonPalette
import ru.obvedor.shop.ui.theme.SeasonalTheme
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Maps each known season key to its label; any other key, including "classic", gets the fallback
 * text.
 */
fun seasonLabel(season: String): String = when (season) {
    "autumn" -> "Осенняя палитра"
    "winter" -> "Зимняя палитра"
    "spring" -> "Весенняя палитра"
    else -> "С иголочки 37"
}

/**
 * After the translate, shapes are drawn around the origin, so the same code works for any center;
 * radius sets their extent, and an unrecognized season draws nothing.
 */
private fun DrawScope.drawSymbol(season: String, center: Offset, radius: Float, tint: Color) {
    translate(center.x, center.y) {
        when (season) {
            "autumn" -> {
                // The leaf is closed by two cubic curves, running from the lower-left tip to the
                // upper-right tip and back.
                val leaf = Path().apply {
                    moveTo(-radius * .7f, radius * .7f)
                    cubicTo(-radius, -radius * .5f, 0f, -radius, radius * .8f, -radius * .8f)
                    cubicTo(radius, 0f, radius * .5f, radius, -radius * .7f, radius * .7f)
                }
                // The fill uses 35% of the tint's alpha; the outline and the midrib line are then
                // drawn at full tint.
                drawPath(leaf, tint.copy(alpha = tint.alpha * .35f))
                drawPath(leaf, tint, style = Stroke(width = 1.dp.toPx()))
                drawLine(tint, Offset(-radius * .8f, radius * .8f), Offset(radius * .5f, -radius * .5f), 1.dp.toPx())
            }
            "spring" -> {
                // Five petals sit 72° apart, each centered 0.55·radius from the origin; for
                // example, index 1 uses an angle of 2π/5 ≈ 1.257 rad.
                repeat(5) { index ->
                    val angle = index * 2 * PI / 5
                    drawCircle(
                        tint.copy(alpha = tint.alpha * .65f),
                        radius = radius * .45f,
                        center = Offset(cos(angle).toFloat() * radius * .55f, sin(angle).toFloat() * radius * .55f)
                    )
                }
                // This fixed-color center disc takes the tint's alpha, so it fades along with the
                // petals.
                drawCircle(Color(0xFFC9A45C).copy(alpha = tint.alpha), radius = radius * .24f, center = Offset.Zero)
            }
            "winter" -> {
                // Six 60° rotations cover the full circle; each arm is a spoke plus two side
                // branches that start at 0.6·radius.
                repeat(6) { index ->
                    rotate(degrees = index * 60f, pivot = Offset.Zero) {
                        drawLine(tint, Offset.Zero, Offset(0f, -radius), 1.4.dp.toPx())
                        drawLine(tint, Offset(0f, -radius * .6f), Offset(-radius * .25f, -radius * .82f), 1.dp.toPx())
                        drawLine(tint, Offset(0f, -radius * .6f), Offset(radius * .25f, -radius * .82f), 1.dp.toPx())
                    }
                }
            }
        }
    }
}

@Composable
fun SeasonRibbon(modifier: Modifier = Modifier) {
    val season = SeasonalTheme.season
    // For "classic" nothing is composed at all, so the modifier passed in is never applied.
    if (season == "classic") return
    val palette = SeasonalTheme.palette
    Canvas(modifier.background(Brush.horizontalGradient(listOf(palette.backgroundVariant, palette.card)))) {
        drawLine(palette.gold.copy(alpha = .6f), Offset.Zero, Offset(size.width, 0f), 1.dp.toPx())
        val count = 7
        // Seven symbols are centered in equal slots: for a width of 700 px, x is 50, 150, … up to
        // 650.
        repeat(count) { index ->
            val x = size.width * (index + .5f) / count
            drawSymbol(season, Offset(x, size.height / 2), 4.dp.toPx(), palette.decoration.copy(alpha = .45f))
        }
    }
}

@Composable
fun SeasonSectionBanner(title: String, subtitle: String, modifier: Modifier = Modifier) {
    val palette = SeasonalTheme.palette
    Surface(
        modifier = modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        shape = RoundedCornerShape(18.dp),
        color = palette.backgroundVariant
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(Modifier.weight(1f)) {
                Text(title, color = palette.ink, fontWeight = FontWeight.Bold, fontSize = 19.sp)
                Text(subtitle, color = palette.muted, fontSize = 12.sp)
            }
            // The symbol is drawn at the canvas's own center with a 14dp radius; for "classic" the
            // 38dp canvas stays empty.
            Canvas(Modifier.size(38.dp)) {
                drawSymbol(SeasonalTheme.season, center, 14.dp.toPx(), palette.decoration.copy(alpha = .75f))
            }
        }
    }
}

@Composable
fun SeasonScreenBackground(modifier: Modifier = Modifier) {
    val palette = SeasonalTheme.palette
    val season = SeasonalTheme.season
    val context = LocalContext.current
    // Motion is allowed only when the system animator scale is enabled; unreadable settings count as disabled
    val systemMotion = remember(season, SeasonalTheme.animations) {
        runCatching {
            Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f
        }.getOrDefault(false)
    }
    val drift = if (SeasonalTheme.animations && systemMotion && season != "classic") {
        // The transition exists only while the condition holds; toggling it removes the transition
        // or adds it back, which restarts drift at 0.
        val transition = rememberInfiniteTransition(label = "season-background")
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                tween(24_000, easing = LinearEasing),
                RepeatMode.Restart
            ),
            label = "drift"
        ).value
    } else {
        0f
    }
    Canvas(
        modifier
            .background(Brush.verticalGradient(listOf(palette.background, palette.backgroundVariant)))
    ) {
        repeat(9) { index ->
            val x = ((index * .377f) % 1f) * size.width
            // Drift moves from 0 to 1 over 24 s, and the modulo wraps a symbol that leaves the
            // bottom back to the top: index 5 at drift 0.5 gives 0.685 + 0.5 = 1.185, which
            // becomes 0.185.
            val y = (((index * .137f) + drift) % 1f) * size.height
            // Radii cycle through 7, 8, 9 and 10 dp by index % 4, and the 8% alpha keeps the
            // symbols faint.
            drawSymbol(season, Offset(x, y), (7 + index % 4).dp.toPx(), palette.decoration.copy(alpha = .08f))
        }
    }
}
