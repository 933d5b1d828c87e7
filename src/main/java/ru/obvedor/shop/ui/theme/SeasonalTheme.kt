/*
 * Holds the chosen season, logo and animation flag as Compose state, saves them in the
 * "site_theme" shared preferences, and turns a season name into a palette. Until restore runs, the
 * state keeps its defaults: classic, no logo, animations on. update and restore pass the season
 * through normalizeSeason, and paletteForSeason normalizes again, so only winter, spring, autumn
 * or classic can select a palette.
 */
package ru.obvedor.shop.ui.theme

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * Each field is mutableStateOf, and palette is rebuilt from season on every read, so a composable
 * that reads palette or a colour getter recomposes when update or restore changes the season.
 * update sets the state first and then saves with apply, so the disk write happens asynchronously;
 * it stores the normalized season but the image exactly as passed.
 */
object SeasonalTheme { var season by mutableStateOf("classic"); private set; var logo by mutableStateOf<String?>(null); private set; var animations by mutableStateOf(true); private set; val palette get() = paletteForSeason(season); fun restore(context: Context) { val p = context.getSharedPreferences("site_theme", Context.MODE_PRIVATE); season = normalizeSeason(p.getString("season", "classic") ?: "classic"); logo = p.getString("logo", null); animations = p.getBoolean("animations", true) }; fun update(context: Context, value: String, image: String?, motion: Boolean = true) { season = normalizeSeason(value); logo = image; animations = motion; context.getSharedPreferences("site_theme", Context.MODE_PRIVATE).edit().putString("season", season).putString("logo", image).putBoolean("animations", motion).apply() } }
/**
 * Matching is exact and case-sensitive, so "summer", "Winter" or an empty string all become
 * "classic".
 */
fun normalizeSeason(value: String) = if (value == "winter" || value == "spring" || value == "autumn") value else "classic"
/**
 * Builds a new palette on each call; the classic branch leaves header, headerEnd, card and
 * decoration to their defaults, so its header is its dark 0xFF6B1414 and its card is white.
 */
fun paletteForSeason(value: String): SeasonPalette = when (normalizeSeason(value)) {
 // Весна: розовый и нежный зелёный
 "spring" -> SeasonPalette(primary = Color(0xFFB14E67), dark = Color(0xFF8F3C52), accent = Color(0xFFB14E67), background = Color(0xFFFBF7F1), backgroundVariant = Color(0xFFE3EFE4), gold = Color(0xFF5E7F68), ink = Color(0xFF2F4236), muted = Color(0xFF56665B), border = Color(0xFFE6D9D2), header = Color(0xFF46634F), headerEnd = Color(0xFF5E7F68), card = Color(0xFFFFFCFA), decoration = Color(0xFFB14E67))
 // Зима: красный с тёмно-зелёной шапкой
 "winter" -> SeasonPalette(primary = Color(0xFFB3202A), dark = Color(0xFF8E1820), accent = Color(0xFFB3202A), background = Color(0xFFF4F8F8), backgroundVariant = Color(0xFFEAF2F3), gold = Color(0xFFC9A45C), ink = Color(0xFF18352F), muted = Color(0xFF536E68), border = Color(0xFFCFE0E3), header = Color(0xFF10302A), headerEnd = Color(0xFF1B4A3F), card = Color(0xFFFCFEFE), decoration = Color(0xFF1B4A3F))
 // Осень: терракотовый и золотой
 "autumn" -> SeasonPalette(primary = Color(0xFF7B3A10), dark = Color(0xFF5C2A0A), accent = Color(0xFFA4561C), background = Color(0xFFFBF4E8), backgroundVariant = Color(0xFFF5E5CD), gold = Color(0xFFC8862E), ink = Color(0xFF2B1A10), muted = Color(0xFF79593D), border = Color(0xFFDFC5A5), header = Color(0xFF3D1F0D), headerEnd = Color(0xFF7B3A10), card = Color(0xFFFFFAF4), decoration = Color(0xFFC8862E))
 // Классика: бургундовая база, кремовый фон, золотистые линии
 else -> SeasonPalette(primary = Color(0xFF8B1A1A), dark = Color(0xFF6B1414), accent = Color(0xFFA52020), background = Color(0xFFF8F5F0), backgroundVariant = Color(0xFFF1EADF), gold = Color(0xFFC9A86A), ink = Color(0xFF1F1D1A), muted = Color(0xFF746C63), border = Color(0xFFE5E0D8))
}
