package ru.obvedor.shop.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * These getters read the current season's palette on each access, so they follow season changes.
 * successGreen, dangerRed and ratingAmber stay fixed.
 */
val burgundy get() = SeasonalTheme.palette.primary
val burgundyDark get() = SeasonalTheme.palette.dark
val accentRed get() = SeasonalTheme.palette.accent
val cream get() = SeasonalTheme.palette.background
val creamDark get() = SeasonalTheme.palette.backgroundVariant
val gold get() = SeasonalTheme.palette.gold
val darkInk get() = SeasonalTheme.palette.ink
val warmGrey get() = SeasonalTheme.palette.muted
val borderCol get() = SeasonalTheme.palette.border
val successGreen = Color(0xFF27AE60)
val dangerRed = Color(0xFFC0392B)
val surfaceWhite get() = SeasonalTheme.palette.card
val goldLight get() = SeasonalTheme.palette.backgroundVariant
val goldDark get() = SeasonalTheme.palette.dark
val ratingAmber = Color(0xFFE8A317)
val optBg get() = SeasonalTheme.palette.backgroundVariant
val shadowSoft get() = SeasonalTheme.palette.primary.copy(alpha = 0.08f)

