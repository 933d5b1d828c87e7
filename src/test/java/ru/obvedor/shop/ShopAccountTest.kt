/*
 * UI tests drive MainActivity against ShopStub: sign-in, registration, profile save, logout and my
 * orders. The stub is reset in @Before, and the shared cookie jar is cleared after each test so no
 * session carries over. Clicks go through the OnClick semantics action. Some tests sign in through
 * the view model rather than the UI, then read results both from the app's view model and from the
 * stub's user list under its lock.
 */
package ru.obvedor.shop

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.obvedor.shop.data.Net
import ru.obvedor.shop.ui.common.formatPrice
import ru.obvedor.staff.data.Session
import ru.obvedor.stub.ShopStub

/** From MainActivity against the stub: sign-in, registration, profile, logout, my orders. */
@RunWith(AndroidJUnit4::class)
class ShopAccountTest {
    // The rule starts the activity before @Before, so a session cookie left by an earlier test could sign it in.
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start(); runCatching { Net.cookieJar.clear() } } }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun seed() { ShopStub.reset() }
    @After fun forget() = Net.cookieJar.clear()

    private val vm get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]
    private fun shown(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    // the click goes through the semantics action, so a field or snackbar overlapping the button doesn't matter
    private fun click(text: String) { shown(text); rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick) }
    private fun type(label: String, value: String) { rule.onNodeWithText(label).apply { performTextClearance(); performTextInput(value) } }
    /**
     * The stub's user with this login is read under ShopStub.lock, or null if there is none.
     */
    private fun user(login: String) = synchronized(ShopStub.lock) { ShopStub.data.shopUsers.firstOrNull { it.login == login } }

    /** Home, guest welcome closed, then the profile tab (signed in by the view model when login is given). */
    private fun openProfile(login: String? = null) {
        click("Позже")
        if (login != null) { rule.runOnUiThread { vm.login(login, "client123") { _, _ -> } }; rule.waitUntil(10_000) { vm.user != null } }
        rule.onNodeWithText("Профиль").performClick()
    }

    /**
     * The guest welcome's "Войти" opens the sign-in screen. A wrong password shows the server's
     * message and leaves vm.user null. The right password signs in, loads favourites {1, 3} and
     * returns to home.
     */
    @Test fun wrongPasswordShowsServerErrorThenGoodOneSignsInAndLoadsFavourites() {
        click("Войти")                                   // the guest welcome leads to the sign-in screen
        type("Логин", "client"); type("Пароль", "nope42")
        click("Войти")
        shown("Неверный логин или пароль")
        assertNull(vm.user)
        type("Пароль", "client123")
        click("Войти")
        rule.waitUntil(10_000) { vm.favoriteIds == setOf(1, 3) }
        assertEquals("client", vm.user?.login)
        shown("Новая коллекция")                        // back on home
    }

    /**
     * Registration both stores the user in the stub and signs them in. The greeting uses the
     * entered name.
     */
    @Test fun registrationCreatesTheUserAndSignsIn() {
        openProfile()
        click("Войти или зарегистрироваться")
        click("Регистрация")
        type("Логин", "olga"); type("Пароль", "secret1"); type("Имя / организация", "Ольга")
        type("E-mail", "olga@example.com"); type("Телефон", "+79005550011")
        click("Зарегистрироваться")
        shown("Здравствуйте, Ольга")
        assertEquals("olga@example.com", user("olga")?.email)
        assertEquals("olga", vm.user?.login)
    }

    /**
     * Saved phone and company reach the stub. Before logout a staff Session is filled in on
     * purpose. Logging out must then clear the shop's cookies for the stub's URL and also the
     * staff Session's login and token.
     */
    @Test fun profileSaveReachesStubAndLogoutClearsUserCookiesAndStaffSession() {
        openProfile("client")
        shown("Здравствуйте, Иван Покупатель")
        type("Телефон", "+79990001122"); type("Компания (необязательно)", "ИП Иванов")
        click("Сохранить")
        shown("Профиль сохранён")
        assertEquals("+79990001122", user("client")?.phone)
        assertEquals("ИП Иванов", user("client")?.company)

        val url = ShopStub.start().toHttpUrl()
        assertTrue(Net.cookieJar.loadForRequest(url).isNotEmpty())
        Session.update(ShopStub.start(), "admin", "admin123", "Кохма"); Session.token = "t"
        click("Выйти из аккаунта")
        shown("Вы не авторизованы")
        assertNull(vm.user)
        assertTrue(Net.cookieJar.loadForRequest(url).isEmpty())
        assertEquals("", Session.login); assertNull(Session.token)
    }

    @Test fun myOrdersListsStubOrdersAndDetailShowsLinesAndTotal() {
        openProfile("client")
        click("📦 Мои заказы")
        shown("Заказ №3"); shown("Заказ №1"); shown("Отгружен")
        rule.onNodeWithText("Заказ №2").performClick()
        shown("Водолазка базовая")
        shown("${formatPrice(2200.0)} × 2")
        // The detail's total adds delivery to the lines: 2 × 2200 + 350 = 4750.
        shown(formatPrice(4750.0))                     // 2 × 2200 + 350 delivery
    }
}
