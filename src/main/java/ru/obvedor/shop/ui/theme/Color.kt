package ru.obvedor.shop.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * These getters read the current season's palette on each access, so they follow season changes.
 * SuccessGreen, DangerRed and RatingAmber stay fixed.
 */
val Burgundy get() = SeasonalTheme.palette.primary
val BurgundyDark get() = SeasonalTheme.palette.dark
val AccentRed get() = SeasonalTheme.palette.accent
val Cream get() = SeasonalTheme.palette.background
val CreamDark get() = SeasonalTheme.palette.backgroundVariant
val Gold get() = SeasonalTheme.palette.gold
val DarkInk get() = SeasonalTheme.palette.ink
val WarmGrey get() = SeasonalTheme.palette.muted
val BorderCol get() = SeasonalTheme.palette.border
val SuccessGreen = Color(0xFF27AE60)
val DangerRed = Color(0xFFC0392B)
val SurfaceWhite get() = SeasonalTheme.palette.card
val GoldLight get() = SeasonalTheme.palette.backgroundVariant
val GoldDark get() = SeasonalTheme.palette.dark
val RatingAmber = Color(0xFFE8A317)
val OptBg get() = SeasonalTheme.palette.backgroundVariant
val ShadowSoft get() = SeasonalTheme.palette.primary.copy(alpha = 0.08f)
