/*
 * Holds the helpers that every staff test uses, plus tests for the product screens. `startStaff`
 * signs in through the API and stores the token and user in `Session`. It then launches
 * `StaffActivity`, so the panel opens already signed in. `waitText` and `waitStub` poll for up to
 * ten seconds, one for screen text and one for stub state read under the stub's lock. The product
 * tests cover search with paging, a manager setting the stock of one size, and looking up a
 * product by a typed code.
 */
package ru.obvedor.staff

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.obvedor.staff.data.Session
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.stub.SProduct
import ru.obvedor.stub.ShopStub

/** Signs in against the stub through the API, as the login screen would, and starts the staff panel. */
internal fun startStaff(login: String, password: String): ActivityScenario<StaffActivity> {
    // `runBlocking` waits for the login reply, because the token must be in `Session` before the
    // activity starts.
    val r = runBlocking { ApiClient.api.login(login = login, password = password) }
    Session.token = r.token
    // A successful login must carry a user; a reply without one throws here and fails the calling
    // test.
    Session.saveUser(r.user!!)
    return ActivityScenario.launch(StaffActivity::class.java)
}

internal fun ComposeTestRule.waitText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * The condition runs while holding the stub's lock, so the stub cannot change its data in the
 * middle of the read.
 */
internal fun ComposeTestRule.waitStub(cond: () -> Boolean) =
    waitUntil(10_000) { synchronized(ShopStub.lock) { cond() } }

/**
 * Staff product screens: searching with paging, editing stock per size, and looking up a product
 * by code.
 */
@RunWith(AndroidJUnit4::class)
class StaffProductsTest {
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }
    @Before fun seed() { ShopStub.reset(); staffCallsOnMainThread() }
    private val opened = mutableListOf<ActivityScenario<*>>()
    @After fun close() = opened.forEach { it.close() }
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun searchFindsProductsAndLoadsTheNextPage() {
        synchronized(ShopStub.lock) {
            // Adds 55 products with ids 100 to 154, all named "Пробник" plus a number, so the
            // search below matches exactly these and needs a second page.
            repeat(55) { i ->
                ShopStub.data.products += SProduct(100 + i, 1, "Пробник $i", "TJ-$i", "", 1000.0, 0.0, 0.0, 0.0,
                    false, false, true, 0.0, 0, "", "")
            }
        }
        opened += startStaff("admin", "admin123")
        rule.onNodeWithContentDescription("Товары").performClick()
        rule.waitText("Свитер «Косы»")
        rule.onNode(hasSetTextAction()).performTextInput("Пробник")
        // The first page holds 50 of the 55 matches.
        rule.waitText("Показано 50 из 55")
        // Scrolls to row 50, the end of the first page, so the "Показать ещё" item is composed; a
        // lazy list builds only rows near the screen.
        rule.onNode(hasScrollAction()).performScrollToIndex(50)
        rule.waitText("Показать ещё")
        rule.onNodeWithText("Показать ещё").performClick()
        // One more page adds the remaining 5.
        rule.waitText("Показано 55 из 55")
    }

    @Test fun managerSetsSizeQuantity() {
        opened += startStaff("manager", "manager123")
        rule.onNodeWithContentDescription("Товары").performClick()
        rule.waitText("Свитер «Косы»")
        rule.onNodeWithText("Свитер «Косы»").performClick()
        rule.waitText("Остатки по размерам")
        // The first text field whose text contains "· 44" is taken as the size 44 field, and its
        // value is replaced with 17.
        rule.onAllNodes(hasSetTextAction() and hasText("· 44", substring = true))[0]
            .performTextReplacement("17")
        // The IME action submits the field; the new quantity is only expected to reach the stub
        // after it.
        rule.onAllNodes(hasSetTextAction() and hasText("· 44", substring = true))[0].performImeAction()
        // Passes only when the stub stores 17 for product 1 in size 44.
        rule.waitStub { ShopStub.data.sizeStock.any { it.productId == 1 && it.size == "44" && it.qty == 17 } }
    }

    @Test fun scannedCodeOpensProductAndUnknownShowsError() {
        opened += startStaff("admin", "admin123")
        rule.onNodeWithContentDescription("Скан").performClick()
        // A code that matches no product must show the not-found message.
        rule.onNode(hasSetTextAction()).performTextInput("NOPE-404")
        rule.onNodeWithText("Найти").performClick()
        rule.waitText("⚠️ Товар не найден")
        // The same field is reused, so its text is replaced rather than appended to.
        rule.onNode(hasSetTextAction()).performTextReplacement("KN-010")
        rule.onNodeWithText("Найти").performClick()
        // A known code opens that product's card, which has the per-address stock section and its
        // article number.
        rule.waitText("Остатки по адресам", substring = true)
        rule.onNodeWithText("Арт: KN-010", substring = true).assertExists()
    }
}
