package ru.obvedor.shop

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import ru.obvedor.shop.ui.theme.SeasonalTheme
import ru.obvedor.shop.ui.theme.paletteForSeason
import ru.obvedor.stub.ShopStub

/** Start → splash → home filled from the stub; the config's season applied and kept. */
@RunWith(AndroidJUnit4::class)
class ShopStartTest {
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }

    // Re-seeded before the activity starts (a @Before runs after it), so no session of an earlier
    // test is still known to the stub when the app asks who is signed in.
    @get:Rule(order = 0) val seed = object : ExternalResource() { override fun before() = ShopStub.reset() }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun startOpensHomeWithBannersHitsAndNewProducts() {
        shown("Новая коллекция")          // banner
        shown("Свитер «Косы»")            // hit
        shown("Джемпер оверсайз")         // new product
        rule.onNodeWithText("Поиск").assertExists()             // shortcut
        // a guest gets the welcome dialog once
        shown("Добро пожаловать!")
        rule.onNodeWithText("Позже").performClick()
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithText("Добро пожаловать!").fetchSemanticsNodes().size)
        // tabs replace each other above home, so back from the third one returns home
        listOf("Каталог", "Избранное", "Профиль").forEach { rule.onNode(hasText(it) and isSelectable()).performClick() }
        rule.activity.onBackPressedDispatcher.onBackPressed()
        shown("Новая коллекция")
    }

    @Test fun configSeasonReachesThemeAndSurvivesRestart() {
        shown("Новая коллекция")
        synchronized(ShopStub.lock) { ShopStub.data.season = "winter" }
        // the next resume refreshes the config
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        // the test thread is Robolectric's main thread: idle it so the view model's replies land
        rule.waitUntil(10_000) { rule.waitForIdle(); SeasonalTheme.season == "winter" }
        assertEquals(paletteForSeason("winter"), SeasonalTheme.palette)
        // AndroidViewModelFactory keeps the JVM's first Application (one per process on a device),
        // so the prefs are read through the view model's own one.
        val app = ViewModelProvider(rule.activity)[AppViewModel::class.java].getApplication<Application>()
        assertEquals("winter", app.getSharedPreferences("site_theme", Context.MODE_PRIVATE).getString("season", null))
        SeasonalTheme.restore(app) // what ShopApp does on the next start
        assertEquals("winter", SeasonalTheme.season)
    }
}
