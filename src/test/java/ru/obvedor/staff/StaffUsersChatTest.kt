/*
 * Covers the users list and the staff chat against the stub. The first test signs in as admin to
 * open Users, closes that panel, then signs in as manager and finds no Users entry. The second
 * test sends a message and checks that it appears once, aligned to the right. It then adds another
 * user's message straight into the stub and advances the compose clock five seconds. The polled
 * message must show up without duplicating the sent one.
 */
package ru.obvedor.staff

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.obvedor.stub.SChat
import ru.obvedor.stub.ShopStub

/** The admins' users list, and the chat's send and 5-second polling. */
@RunWith(AndroidJUnit4::class)
class StaffUsersChatTest {
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }
    @Before fun seed() { ShopStub.reset(); staffCallsOnMainThread() }
    private val opened = mutableListOf<ActivityScenario<*>>()
    @After fun close() = opened.forEach { it.close() }  // no panel's polling outlives its test
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun adminSeesUsersAndManagerHasNoUsersAction() {
        // `use` closes the admin's scenario before the manager's panel opens, so only one panel is
        // running at a time.
        startStaff("admin", "admin123").use {
            rule.onNodeWithContentDescription("Пользователи").performClick()
            rule.waitText("Мария Менеджер")
            // The row shows login and role as "manager · manager".
            rule.onNodeWithText("manager · manager").assertExists()
        }
        opened += startStaff("manager", "manager123")
        rule.waitText("Дашборд")
        // A manager gets no navigation item for users at all.
        assertTrue(rule.onAllNodesWithContentDescription("Пользователи").fetchSemanticsNodes().isEmpty())
    }

    @Test fun sentMessageAppearsOnceOnTheRightAndOthersArriveByPolling() {
        opened += startStaff("admin", "admin123")
        rule.onNodeWithContentDescription("Чат").performClick()
        rule.waitText("Принято, соберём до обеда.")
        rule.onNode(hasSetTextAction()).performTextInput("Привет")
        rule.onNodeWithContentDescription("Отправить").performClick()
        // The chat must reach three entries in the stub after this one send.
        rule.waitStub { ShopStub.data.chat.size == 3 }
        rule.waitText("Привет")
        // Exactly one copy, so a local echo and the server's copy are not both shown.
        assertEquals(1, rule.onAllNodesWithText("Привет").fetchSemanticsNodes().size)
        val mine = rule.onNodeWithText("Привет").getUnclippedBoundsInRoot().left
        // Its left edge lies further right than the other user's message, which places one's own
        // messages on the right.
        assertTrue(mine > rule.onNodeWithText("Принято, соберём до обеда.").getUnclippedBoundsInRoot().left)

        synchronized(ShopStub.lock) {
            // The user at index 1 posts the message, someone other than the signed-in admin; the
            // id comes from the stub's "chat" counter.
            val d = ShopStub.data; val m = d.staffUsers[1]
            d.chat += SChat(d.nextId("chat"), m.id, m.name, m.role, "Заказ №5 собран", LocalDateTime.now())
        }
        // Moving the compose clock five seconds fires the next poll without waiting in real time.
        rule.mainClock.advanceTimeBy(5_000)
        rule.waitText("Заказ №5 собран")
        // The poll must merge new messages without adding a second copy of the one already shown.
        assertEquals(1, rule.onAllNodesWithText("Привет").fetchSemanticsNodes().size)
    }
}
