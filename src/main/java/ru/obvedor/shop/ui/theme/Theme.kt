/*
 * Wraps content in a Material 3 theme whose colours come from the current season's palette, with
 * serif headings and rounded shapes.
 */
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
 * Each argument is a getter that reads SeasonalTheme.palette, so calling this inside ShopTheme's
 * composition makes a season change recompose the theme; error stays the fixed dangerRed, while
 * onError follows the palette's card colour.
 */
private fun lightColors() = lightColorScheme(
    primary = burgundy,
    onPrimary = cream,
    primaryContainer = burgundyDark,
    onPrimaryContainer = cream,
    secondary = gold,
    onSecondary = darkInk,
    tertiary = accentRed,
    onTertiary = cream,
    background = cream,
    onBackground = darkInk,
    surface = surfaceWhite,
    onSurface = darkInk,
    surfaceVariant = creamDark,
    onSurfaceVariant = warmGrey,
    outline = borderCol,
    error = dangerRed,
    onError = surfaceWhite
)

/** Заголовки с засечками, как название магазина; остальные стили — стандартные. */
val AppTypography = Typography().run {
    // copy keeps the size and weight of each default style and only swaps the font family.
    copy(
        headlineMedium = headlineMedium.copy(fontFamily = FontFamily.Serif),
        headlineSmall = headlineSmall.copy(fontFamily = FontFamily.Serif),
        titleLarge = titleLarge.copy(fontFamily = FontFamily.Serif),
    )
}

@Composable
fun ShopTheme(content: @Composable () -> Unit) {
    // Corner radius grows from 8 dp on extraSmall to 30 dp on extraLarge.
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
