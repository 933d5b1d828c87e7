/*
 * Starts the shop and the staff programs under Robolectric against the stub and records their
 * first screen. `texts` collects the text of every node in the unmerged semantics tree. `show`
 * waits up to thirty seconds for a caller's readiness test on those texts and then advances the
 * clock one second. It prints the distinct texts and draws the window into a PNG under target/.
 */
package ru.obvedor.start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.obvedor.shop.MainActivity
import ru.obvedor.staff.StaffActivity
import ru.obvedor.stub.ShopStub

/** The README's start commands: each program under Robolectric against the server stand-in. */
private fun AndroidComposeTestRule<*, *>.texts(): List<String> =
    onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

/**
 * The readiness test receives all screen texts and decides when the first screen counts as loaded.
 */
private fun AndroidComposeTestRule<*, out ComponentActivity>.show(name: String, ready: (List<String>) -> Boolean) {
    waitUntil(30_000) { ready(texts()) }
    mainClock.advanceTimeBy(1_000)
    println("== $name: first screen shows ==")
    texts().distinct().forEach { println("  $it") }
    val png = File("target/$name-start.png")
    val view = activity.window.decorView
    // The view is drawn on the UI thread into a bitmap of its current size, and the bitmap is
    // returned to the test thread.
    val shot = runOnUiThread { Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) } }
    // Quality 100 is passed for PNG, which is lossless.
    png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("== screenshot: ${png.absolutePath}")
}

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class ShopStart {
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The shop counts as ready once any text contains the name of a product from the stub.
     */
    @Test fun start() = rule.show("shop") { t -> ShopStub.data.products.any { p -> t.any { it.contains(p.name) } } }
}

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StaffStart {
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }
    @get:Rule val rule = createAndroidComposeRule<StaffActivity>()

    /**
     * The staff panel counts as ready as soon as any text is shown.
     */
    @Test fun start() = rule.show("staff") { it.isNotEmpty() }
}
