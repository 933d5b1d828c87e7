/*
 * UI tests drive MainActivity against ShopStub: category chips and paging, search, the product
 * card's size and colour checks, and how the favourites heart follows the server. The seed rule
 * resets the stub and empties the cart before the compose rule starts the activity. Each step
 * waits up to ten seconds for a text. Snackbars are dismissed and awaited until gone so that later
 * steps can see the next message.
 */
package ru.obvedor.shop

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import ru.obvedor.shop.data.CartStore
import ru.obvedor.stub.SProduct
import ru.obvedor.stub.ShopStub

/** From MainActivity against the stub: catalog, search, product card, favourites. */
@RunWith(AndroidJUnit4::class)
class CatalogProductTest {
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }

    /**
     * Snackbars are the nodes that define a Dismiss action.
     */
    private val isSnackbar = SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss)

    /** Re-seeded before the activity starts, so no session is left from the previous test. */
    @get:Rule(order = 0) val seed = object : ExternalResource() { override fun before() { ShopStub.reset(); CartStore.clear() } }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun shown(text: String) = rule.waitUntil(10_000) { count(text) > 0 }
    private fun click(text: String) { shown(text); rule.onAllNodesWithText(text).onFirst().performClick() }
    /** A snackbar message, then it is dismissed so the next one can show. */
    private fun msg(text: String) {
        shown(text); rule.onNode(isSnackbar).performSemanticsAction(SemanticsActions.Dismiss)
        rule.waitUntil(10_000) { rule.onAllNodes(isSnackbar).fetchSemanticsNodes().isEmpty() }   // gone, so it covers no button
    }
    /**
     * The catalog helper closes the guest welcome with "Позже", opens the catalog tab, and waits
     * for the search field's text.
     */
    private fun catalog() { click("Позже"); click("Каталог"); shown("Поиск товаров") }

    @Test fun categoryChipFiltersAndShowMoreLoadsTheNextPage() {
        synchronized(ShopStub.lock) {
            val d = ShopStub.data
            // Thirty extra products go into category 1. The test treats them as sweaters: with the
            // 3 seeded ones that makes 33, of which one page shows 24.
            repeat(30) { d.products += SProduct(d.nextId("product"), 1, "Свитер доп. ${it + 1}", "X-$it", "", 1000.0, 0.0, 0.0, 0.0,
                false, false, true, 0.0, 0, "", "") }
        }
        catalog()
        click("Кардиганы")
        shown("Кардиган удлинённый")
        // The filter has taken effect only once the sweater is gone, so the test waits for that
        // before checking for the button.
        rule.waitUntil(10_000) { count("Свитер «Косы»") == 0 }
        assertEquals(0, count("Показать ещё"))                 // 2 cardigans: one page
        click("Свитеры")
        shown("Свитер «Косы»")
        // The chip row can also scroll. Excluding any scrollable that contains the "Все" chip
        // leaves only the product grid.
        val grid = rule.onNode(hasScrollToNodeAction() and !hasAnyDescendant(hasText("Все")))
        grid.performScrollToNode(hasText("Показать ещё"))        // 24 of 33 shown
        assertEquals(0, count("Свитер доп. 30"))
        click("Показать ещё")
        rule.waitUntil(10_000) { count("Показать ещё") == 0 }
        // The second page starts at offset 24 and brings the remaining 9. After it, "Показать ещё"
        // disappears and the last extra item can be scrolled to.
        grid.performScrollToNode(hasText("Свитер доп. 30"))      // offset 24 brought the rest
    }

    @Test fun searchFindsByNameAndOpensTheProduct() {
        catalog()
        click("Поиск товаров")
        // The lowercase query "кардиган" finds both cardigans whose names start with a capital
        // letter, and no sweater.
        rule.onNode(hasSetTextAction()).performTextInput("кардиган")
        rule.onNodeWithContentDescription("Найти").performClick()
        shown("Кардиган на пуговицах"); shown("Кардиган удлинённый")
        assertEquals(0, count("Свитер «Косы»"))
        click("Кардиган удлинённый")
        shown("Артикул: KN-050")
    }

    @Test fun addToCartAsksForSizeThenColourThenAddsTheRow() {
        click("Позже")
        shown("Свитер «Косы»")                                  // from the home hits
        rule.onAllNodesWithText("Свитер «Косы»").onFirst().performScrollTo().performClick()
        shown("Артикул: KN-010")
        val add = { rule.onNodeWithText("В КОРЗИНУ").performScrollTo().performClick() }
        // the chip rows scroll sideways: the page is brought to the row's label first
        fun pick(label: String, chip: String) { rule.onNodeWithText(label).performScrollTo(); rule.onNodeWithText(chip).performClick() }
        // Adding asks for the size first and the colour second. Each message is dismissed so that
        // the next one can be told apart.
        add(); msg("Выберите размер")
        pick("Размер", "44")
        add(); msg("Выберите цвет")
        pick("Цвет", "Серый")
        add(); shown("Добавлено в корзину")
        assertEquals(listOf("1|44|Серый" to 1), CartStore.items.value.map { it.key to it.qty })
    }

    /**
     * The stub marks product 2 as a favourite under key 1 without the app knowing. The first tap
     * therefore makes the server unfavourite it, and the app's set stays {1, 3}: it takes the
     * server's answer instead of flipping its own flag. The second tap turns it on.
     */
    @Test fun heartFollowsTheServersFlag() {
        click("Позже")
        rule.runOnUiThread { vm.login("client", "client123") { _, _ -> } }
        rule.waitUntil(10_000) { vm.favoriteIds == setOf(1, 3) }
        synchronized(ShopStub.lock) { ShopStub.data.favorites[1]!!.add(2) }   // favourited elsewhere: the app doesn't know
        click("Каталог"); shown("Поиск товаров")
        val onJumper = hasContentDescription("В избранное") and hasAnyAncestor(hasText("Джемпер оверсайз", substring = true))
        // The test waits for exactly one match so that onNode below finds a single heart and does
        // not fail on several.
        rule.waitUntil(10_000) { rule.onAllNodes(onJumper).fetchSemanticsNodes().size == 1 }   // the catalog's card, loaded
        val heart = rule.onNode(onJumper)
        heart.performClick()                                     // the server unfavourites it: stays off
        rule.waitUntil(10_000) { synchronized(ShopStub.lock) { 2 !in ShopStub.data.favorites[1]!! } }
        // waitForIdle lets the app finish handling the server's reply before the set is compared.
        rule.waitForIdle()
        assertEquals(setOf(1, 3), vm.favoriteIds)
        heart.performClick()
        rule.waitUntil(10_000) { vm.favoriteIds == setOf(1, 2, 3) }
    }

    /**
     * Guests see a prompt in place of favourites, and its "Войти" leads to the sign-in screen.
     */
    @Test fun favouritesAskGuestsToSignIn() {
        click("Позже")
        click("Избранное")
        shown("Избранное доступно после входа")
        click("Войти")
        shown("Вход и регистрация")
    }
}
