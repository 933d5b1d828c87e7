package ru.obvedor.shop.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * These getters read the current season's palette on each access, so they follow season changes.
 * successGreen, DangerRed and RatingAmber stay fixed. The screens use the lower-case names; the
 * aliases at the end carry their own JVM getter names, since getBurgundy would clash.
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
val successGreen = Color(0xFF27AE60)
val DangerRed = Color(0xFFC0392B)
val SurfaceWhite get() = SeasonalTheme.palette.card
val goldLight get() = SeasonalTheme.palette.backgroundVariant
val goldDark get() = SeasonalTheme.palette.dark
val RatingAmber = Color(0xFFE8A317)
val optBg get() = SeasonalTheme.palette.backgroundVariant
val ShadowSoft get() = SeasonalTheme.palette.primary.copy(alpha = 0.08f)

@get:JvmName("burgundyAlias") val burgundy get() = Burgundy
@get:JvmName("accentRedAlias") val accentRed get() = AccentRed
@get:JvmName("creamAlias") val cream get() = Cream
@get:JvmName("creamDarkAlias") val creamDark get() = CreamDark
@get:JvmName("goldAlias") val gold get() = Gold
@get:JvmName("darkInkAlias") val darkInk get() = DarkInk
@get:JvmName("warmGreyAlias") val warmGrey get() = WarmGrey
@get:JvmName("borderColAlias") val borderCol get() = BorderCol
@get:JvmName("surfaceWhiteAlias") val surfaceWhite get() = SurfaceWhite
