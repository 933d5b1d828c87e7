/*
 * Covers shelves from three sides. A full UI flow creates a shelf, finds it, adds a product,
 * changes the quantity and removes it. A pure round trip checks the encoding of shelf routes. A
 * list test feeds odd addresses to `ShelfListScreen` and records the parts it passes on.
 * `newShelf` and `onShelf` read stub data directly and are only called inside `waitStub`, which
 * holds the stub's lock.
 */
package ru.obvedor.staff

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.obvedor.staff.ui.nav.Routes
import ru.obvedor.staff.ui.screen.ShelfListScreen
import ru.obvedor.stub.SShelf
import ru.obvedor.stub.ShopStub

/**
 * Staff shelf screens and shelf route encoding, tested against the stub.
 */
@RunWith(AndroidJUnit4::class)
class StaffShelvesTest {
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }
    @Before fun seed() { ShopStub.reset(); staffCallsOnMainThread() }
    private val opened = mutableListOf<ActivityScenario<*>>()
    @After fun close() = opened.forEach { it.close() }
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Looks for the address built from the form below: floor 3, rack 7, tier "d" and row 4. The
     * tier is expected to come back upper-cased as "D".
     */
    private fun newShelf() = ShopStub.data.shelves.firstOrNull { it.address == "K-3-7-D-4" }
    /**
     * Stays null while the new shelf is missing or holds no stock row for product 1.
     */
    private fun onShelf() = ShopStub.data.stock.firstOrNull { it.shelfId == newShelf()?.id && it.productId == 1 }

    @Test fun createFindOpenFillChangeAndEmptyShelf() {
        opened += startStaff("admin", "admin123")
        rule.onNodeWithContentDescription("Полки").performClick()
        rule.waitText("K-1-1-A-1")
        // Searched in the unmerged tree, where the label is a node of its own inside its button.
        rule.onNodeWithText("Создать полку", useUnmergedTree = true).performClick()
        // Each field is found by its label text; "K" is never typed, so it comes from the form.
        listOf("Этаж *" to "3", "Стеллаж *" to "7", "Ярус *" to "d", "Ряд *" to "4")
            .forEach { (f, v) -> rule.onNode(hasSetTextAction() and hasText(f)).performTextInput(v) }
        rule.onNodeWithText("Создать").performClick()
        rule.waitStub { newShelf() != null }
        rule.waitText("K-1-1-A-1")
        // A lower-case query must still match "K-3-7-D-4", and "K-1-1-A-1" must drop out of the
        // list.
        rule.onNode(hasSetTextAction()).performTextInput("k-3-7")
        // Uses the rule's default timeout, not the ten seconds of `waitText`.
        rule.waitUntil { rule.onAllNodes(hasText("K-1-1-A-1")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("K-3-7-D-4").performClick()

        rule.waitText("На этой полке пока нет товаров")
        rule.onNodeWithText("Добавить товар", useUnmergedTree = true).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Косы")
        // Taps the clickable node inside the search field to run the search.
        rule.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction())).performClick()
        rule.waitText("Свитер «Косы»")
        rule.onNodeWithText("Свитер «Косы»").performClick()
        rule.onNodeWithText("Добавить").performClick()
        // A newly added product starts at quantity 1 on the shelf.
        rule.waitStub { onShelf()?.qty == 1 }

        rule.waitText("Карточка")
        rule.onNodeWithText("Кол-во").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("5")
        // Confirms the edited quantity, which must reach the stub as 5.
        rule.onNodeWithText("✓").performClick()
        rule.waitStub { onShelf()?.qty == 5 }

        rule.waitText("Карточка")
        // Matches nodes with neither a content description nor text, so only the unlabeled icon
        // button next to "Карточка" is hit.
        val unlabeled = SemanticsMatcher("no label") {
            it.config.getOrNull(SemanticsProperties.ContentDescription) == null && it.config.getOrNull(SemanticsProperties.Text) == null
        }
        rule.onNode(hasClickAction() and unlabeled and hasAnySibling(hasText("Карточка"))).performClick()
        // Confirming "Удалить?" must remove the stock row from the stub entirely.
        rule.onNodeWithText("Удалить?").performClick()
        rule.waitStub { onShelf() == null }
    }

    @Test fun shelfRouteRoundTripAndMalformedSegment() {
        // `Routes.shelf` builds "shelf/" plus an encoded segment; removing the prefix leaves the
        // part that `decodeShelf` must turn back into the same five parts.
        val seg = Routes.shelf("K", "1", "2", "B", "3").removePrefix("shelf/")
        assertEquals(Routes.ShelfParams("K", "1", "2", "B", "3"), Routes.decodeShelf(seg))
        // A malformed segment decodes to five empty parts instead of throwing.
        assertEquals(Routes.ShelfParams("", "", "", "", ""), Routes.decodeShelf("%%%"))
    }

    @Test fun listSplitsAddressIntoParts() {
        synchronized(ShopStub.lock) {
            // Two shelves with empty parts, to see how the list fills the gaps.
            ShopStub.data.shelves += SShelf(90, "SH", "2", "4", "C", "")
            ShopStub.data.shelves += SShelf(91, "Rio", "", "", "", "")
        }
        val calls = mutableListOf<List<String>>()
        // Replaces the panel's content with the list screen alone, so the arguments given to
        // `onOpenShelf` can be recorded.
        opened += startStaff("admin", "admin123").onActivity {
            it.setContent { ShelfListScreen(onBack = {}, onOpenShelf = { a, b, c, d, e -> calls += listOf(a, b, c, d, e) }) }
        }
        rule.waitText("K-1-1-A-1")
        listOf("K-1-2-B-3", "SH-2-4-C", "Rio").forEach {
            rule.onNode(hasSetTextAction()).performTextReplacement(it)
            // Excludes the search field, which holds the same text, so the tap lands on the list
            // row.
            rule.onNode(hasText(it) and !hasSetTextAction()).performClick()
        }
        // A full address passes through unchanged. For "SH-2-4-C" the missing fifth part comes
        // back as "А"; for "Rio" the missing parts come back as "1", "1", "1", "А".
        assertEquals(
            listOf(listOf("K", "1", "2", "B", "3"), listOf("SH", "2", "4", "C", "А"), listOf("Rio", "1", "1", "1", "А")),
            calls,
        )
    }
}
