package ru.obvedor.staff

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.obvedor.staff.data.Session
import ru.obvedor.staff.data.api.ApiClient
import ru.obvedor.stub.ShopStub

/**
 * The compose test runs effects on an unconfined dispatcher, so a staff call would resume on OkHttp's
 * thread; running the calls inline keeps the screens' code on the main thread, as in the app.
 */
internal fun staffCallsOnMainThread() {
    val ok = ApiClient::class.java.getDeclaredField("ok").apply { isAccessible = true }.get(null) as OkHttpClient
    Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }
        .set(ok.dispatcher, object : AbstractExecutorService() {
            override fun execute(command: Runnable) = command.run()
            override fun shutdown() {}
            override fun shutdownNow() = mutableListOf<Runnable>()
            override fun isShutdown() = false
            override fun isTerminated() = false
            override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
        })
}

/** Staff login/logout from the bridge's stored details and the dashboard. */
@RunWith(AndroidJUnit4::class)
class StaffLoginTest {
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }
    @Before fun seed() { ShopStub.reset(); staffCallsOnMainThread() }
    private val opened = mutableListOf<ActivityScenario<*>>()
    @After fun close() = opened.forEach { it.close() }  // no panel's polling outlives its test
    @get:Rule val rule = createEmptyComposeRule()

    /** As the shop's bridge leaves it: url, login and password stored, no token yet. */
    private fun openWith(password: String) {
        Session.update(ShopStub.start(), "admin", password, "Кохма")
        opened += ActivityScenario.launch(StaffActivity::class.java)
        rule.onNodeWithText("Войти").performClick()
    }

    @Test fun wrongPasswordStaysOnLoginWithServerError() {
        openWith("wrong")
        rule.waitText("Неверный логин или пароль")
        rule.onNodeWithText("Вход для сотрудников").assertExists()
        assertNull(Session.token)
    }

    @Test fun loginShowsDashboardFiguresSwitchesTabsAndLogsOut() {
        openWith("admin123")
        rule.waitText("80 шт")  // Главный склад: 7 positions, 80 pieces on its shelves
        rule.onNodeWithText("7 позиций").assertExists()
        rule.onNodeWithText("Новые заказы").assertExists()
        assertTrue(Session.isLoggedIn)
        rule.onNodeWithContentDescription("Чат").performClick()
        rule.waitText("Принято, соберём до обеда.")
        rule.onNodeWithContentDescription("Выйти").performClick()
        rule.waitText("Вход для сотрудников")
        assertFalse(Session.isLoggedIn)
        assertEquals(0, synchronized(ShopStub.lock) { ShopStub.data.staffTokens.size })
    }
}

/** Session's rules the panel rests on: the 24-hour session and who may edit versus administer. */
@RunWith(AndroidJUnit4::class)
class StaffSessionTest {
    @Test fun sessionLastsUnderTwentyFourHoursAndRolesSplitEditFromAdmin() {
        val hour = 60 * 60 * 1000L
        Session.token = "t"
        Session.loginAt = System.currentTimeMillis() - 23 * hour
        assertTrue(Session.isLoggedIn)
        Session.loginAt = System.currentTimeMillis() - 24 * hour
        assertFalse(Session.isLoggedIn)
        Session.userRole = "manager"
        assertTrue(Session.canEdit()); assertFalse(Session.isAdmin)
        Session.userRole = "developer"
        assertTrue(Session.canEdit()); assertTrue(Session.isAdmin)
        Session.userRole = "buh"
        assertFalse(Session.canEdit())
    }
}
