/*
 * Exercises the staff orders screen against the stub. Each test resets the stub and runs staff
 * calls inline. It then signs in through the API with `startStaff` and taps the Orders tab. Checks
 * go two ways: on screen with `waitText` and `gone`, and in the stub's data with `waitStub`, which
 * reads under the stub's lock. Each scenario is recorded in `opened` and closed after the test.
 */
package ru.obvedor.staff

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.obvedor.stub.ShopStub

/** Orders list filters, order detail lines with addresses, status and location changes. */
@RunWith(AndroidJUnit4::class)
class StaffOrdersTest {
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }
    @Before fun seed() { ShopStub.reset(); staffCallsOnMainThread() }
    private val opened = mutableListOf<ActivityScenario<*>>()
    @After fun close() = opened.forEach { it.close() }  // no panel's polling outlives its test
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * The reverse of `waitText`: waits up to ten seconds until no node shows the text.
     */
    private fun gone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun openOrders(login: String, password: String) {
        opened += startStaff(login, password)
        rule.onNodeWithContentDescription("Заказы").performClick()
    }

    @Test fun statusFilterNarrowsTheList() {
        openOrders("admin", "admin123")
        // Order №6 appearing means the list has loaded, which must happen before a filter is
        // tapped.
        rule.waitText("№6")
        rule.onNodeWithText("Новые").performClick()
        // Order №6 is not new, so the "Новые" filter must take it off the list.
        gone("№6")
        rule.onNodeWithText("№3").assertExists()
        rule.onNodeWithText("Кохма").performClick()  // admin's location chip: no new order lies there
        gone("№3")
    }

    @Test fun managerChangesStatusWithoutLocationMenu() {
        openOrders("manager", "manager123")
        rule.waitText("№4")
        rule.onNodeWithText("№4").performClick()
        rule.waitText("Сменить статус")
        // A manager's order detail shows no node containing "Локация:" at all, so the location
        // menu is missing for that role.
        assertTrue(rule.onAllNodesWithText("Локация:", substring = true).fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("Сменить статус").performClick()
        rule.onNodeWithText("Отгружен").performClick()
        // The `!!` turns a missing order 4 into an immediate failure instead of a silent wait.
        rule.waitStub { ShopStub.data.order(4)!!.status == "shipped" }
        rule.waitText("Отгружен")
        // Waiting for the old status to disappear shows the detail was refreshed, not just that
        // the menu item "Отгружен" is still showing.
        gone("Подтверждён")
    }

    @Test fun adminSeesAddressesAndMovesTheOrder() {
        openOrders("admin", "admin123")
        rule.waitText("№6")
        rule.onNodeWithText("Новые").performClick()  // order 3, unassigned, would lie below the screen's fold
        gone("№6")
        rule.onNodeWithText("№3").performClick()
        // Shelf addresses appear on the order lines only for the admin.
        rule.waitText("K-2-5-C-2")  // Кардиган удлинённый, 7 pcs on the main warehouse's shelf
        rule.onNodeWithText("Rio-1-1-A-1").assertExists()
        // The unassigned order's location row opens the menu of locations.
        rule.onNodeWithText("Локация: Не распределён").performClick()
        rule.onNodeWithText("РИО").performClick()
        // The change must reach the stub as the code "rio", not the label shown on screen.
        rule.waitStub { ShopStub.data.order(3)!!.location == "rio" }
        rule.waitText("Локация: РИО")
    }
}
