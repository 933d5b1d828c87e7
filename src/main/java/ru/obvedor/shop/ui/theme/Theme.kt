package ru.obvedor.shop.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/**
 * Reads the seasonal getters, so each call reflects the current season. onError uses the season's
 * card colour, which is not always white.
 */
private fun lightColors() = lightColorScheme(
    primary = Burgundy,
    onPrimary = Cream,
    primaryContainer = BurgundyDark,
    onPrimaryContainer = Cream,
    secondary = Gold,
    onSecondary = DarkInk,
    tertiary = AccentRed,
    onTertiary = Cream,
    background = Cream,
    onBackground = DarkInk,
    surface = SurfaceWhite,
    onSurface = DarkInk,
    surfaceVariant = CreamDark,
    onSurfaceVariant = WarmGrey,
    outline = BorderCol,
    error = DangerRed,
    onError = SurfaceWhite
)

/** Заголовки с засечками, как название магазина; остальные стили — стандартные. */
val AppTypography = Typography().run {
    copy(
        headlineMedium = headlineMedium.copy(fontFamily = FontFamily.Serif),
        headlineSmall = headlineSmall.copy(fontFamily = FontFamily.Serif),
        titleLarge = titleLarge.copy(fontFamily = FontFamily.Serif),
    )
}

@Composable
fun ShopTheme(content: @Composable () -> Unit) {
    // lightColors reads season state during composition, so a season change recomposes this and
    // rebuilds the colour scheme.
    MaterialTheme(
        colorScheme = lightColors(),
        typography = AppTypography,
        shapes = Shapes(
            extraSmall = RoundedCornerShape(8.dp),
            small = RoundedCornerShape(12.dp),
            medium = RoundedCornerShape(18.dp),
            large = RoundedCornerShape(24.dp),
            extraLarge = RoundedCornerShape(30.dp)
        ),
        content = content
    )
}
