/*
 * Groups the thirteen colours one season uses; header, headerEnd, card and decoration fall back to
 * dark, primary, white and gold.
 */
package ru.obvedor.shop.ui.theme

import androidx.compose.ui.graphics.Color

data class SeasonPalette(val primary: Color, val dark: Color, val accent: Color, val background: Color, val backgroundVariant: Color, val gold: Color, val ink: Color, val muted: Color, val border: Color, val header: Color = dark, val headerEnd: Color = primary, val card: Color = Color.White, val decoration: Color = gold)
