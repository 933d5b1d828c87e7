/*
 * Instrumented-style UI tests drive MainActivity against ShopStub, and one test checks CartStore
 * directly. Rule order matters: the order-0 rule resets the stub and empties the cart before the
 * order-1 compose rule starts the activity. Each step waits up to ten seconds for a text to appear
 * before acting on it. Tests seed the cart through CartStore.add and then read results in two
 * places: the app's CartStore and the stub's order list, which is copied under the stub's lock.
 */
package ru.obvedor.shop

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import ru.obvedor.shop.data.CartItem
import ru.obvedor.shop.data.CartStore
import ru.obvedor.shop.ui.common.formatPrice
import ru.obvedor.stub.ShopStub

/** From MainActivity against the stub: cart rows, total, checkout; CartStore's rules. */
@RunWith(AndroidJUnit4::class)
class CartCheckoutTest {
    /**
     * The stub is started once for the whole class. Each test resets its data through the seed
     * rule instead.
     */
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }

    /** Re-seeded before the activity starts, so no session is left from the previous test. */
    @get:Rule(order = 0) val seed = object : ExternalResource() { override fun before() { ShopStub.reset(); CartStore.clear() } }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The view model is looked up through the activity's ViewModelProvider on every read, so it
     * always belongs to the current activity.
     */
    private val vm get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    /**
     * waitUntil throws once the ten seconds run out, so a text that never appears fails the test
     * right there.
     */
    private fun shown(text: String) = rule.waitUntil(10_000) { count(text) > 0 }
    /**
     * The first match is taken because labels such as "Корзина" can appear on more than one node.
     */
    private fun click(text: String) { shown(text); rule.onAllNodesWithText(text).onFirst().performClick() }
    /** A snackbar message, dismissed and gone, so it covers no button. */
    private fun msg(text: String) {
        // A snackbar is found as the node that defines a Dismiss action. The test waits until no
        // such node remains.
        val snackbar = SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss)
        shown(text); rule.onNode(snackbar).performSemanticsAction(SemanticsActions.Dismiss)
        rule.waitUntil(10_000) { rule.onAllNodes(snackbar).fetchSemanticsNodes().isEmpty() }
    }
    private fun type(label: String, value: String) =
        rule.onNodeWithText(label).performScrollTo().apply { performTextClearance(); performTextInput(value) }
    private fun submit() = rule.onNodeWithText("Подтвердить заказ").performScrollTo().performClick()
    /**
     * Carts built this way have keys like "1|44|Серый", as the assertions show: product id, size
     * and colour joined by bars.
     */
    private fun sweater(size: String, qty: Int = 1) = CartItem(1, "Свитер «Косы»", 4500.0, null, size, "Серый", qty)
    /**
     * The list is copied under ShopStub.lock so the stub's serving thread cannot change it while
     * the test reads it.
     */
    private fun orders() = synchronized(ShopStub.lock) { ShopStub.data.orders.toList() }

    private fun openCart(login: Boolean) {
        click("Позже")
        // The test signs in through the view model, skipping the sign-in screen. It then waits for
        // vm.user before opening the cart, so the cart is shown to a signed-in client.
        if (login) { rule.runOnUiThread { vm.login("client", "client123") { _, _ -> } }; rule.waitUntil(10_000) { vm.user != null } }
        rule.onAllNodesWithText("Корзина").onFirst().performClick()
    }

    /**
     * Two sizes of one sweater give two rows at 4500 each, which is 9000. A plus on row 44 makes
     * 13500, a minus brings it back to 9000, and removing row 44 leaves 4500. Scrolling to the 46
     * row and then the 44 row puts both rows in the tree before the clicks, which pick nodes by
     * index.
     */
    @Test fun twoSizesAreTwoRowsPlusMinusRemoveAndTotalThenGuestGoesToSignIn() {
        CartStore.add(sweater("44")); CartStore.add(sweater("46"))
        openCart(login = false)
        shown(formatPrice(9000.0))
        val list = rule.onNode(hasScrollToNodeAction())
        list.performScrollToNode(hasText("Размер: 46  Цвет: Серый")).performScrollToNode(hasText("Размер: 44  Цвет: Серый"))
        rule.onAllNodesWithText("+")[0].performClick()           // the 44 row
        shown(formatPrice(13500.0))
        rule.onAllNodesWithText("−")[0].performClick()
        shown(formatPrice(9000.0))
        rule.onAllNodesWithContentDescription("Удалить")[0].performClick()
        shown(formatPrice(4500.0))
        assertEquals(listOf("1|46|Серый" to 1), CartStore.items.value.map { it.key to it.qty })
        click("ОФОРМИТЬ ЗАКАЗ")
        shown("Вход и регистрация")                             // guests sign in first
        // Going back from the sign-in screen returns to the cart, which still holds the size 46
        // row.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        click("−")                                               // qty 1 → 0 removes the row
        shown("Корзина пуста")
    }

    /** Checkout form with good data, the consent ticked; signed-in client, cart holding [item]. */
    private fun fillCheckout(item: CartItem) {
        CartStore.add(item)
        openCart(login = true)
        click("ОФОРМИТЬ ЗАКАЗ")
        shown("Контактные данные")
        type("Город / населённый пункт *", "Иваново")
        type("Серия и номер паспорта *", "2410 123456")
        type("Кем выдан паспорт *", "УМВД по Ивановской обл.")
        type("Дата выдачи паспорта *", "01.02.2015"); type("Дата рождения *", "03.04.1990")
        // The consent checkbox is the only toggleable node on the checkout form.
        rule.onNode(isToggleable()).performScrollTo().performClick()
    }

    /**
     * A blank phone and a nine-digit passport number are both wrong, but only the phone message
     * appears, so the phone is checked first. Fixing the phone brings up the passport message.
     * Neither failed submit sends an order to the stub.
     */
    @Test fun checksRunInOrderThenAGoodOrderReachesTheStubAndClearsTheCart() {
        val before = orders().size
        fillCheckout(sweater("44", 2))
        type("Телефон *", " ")
        type("Серия и номер паспорта *", "2410 12345")            // two faults: the phone is checked first
        submit(); msg("Укажите ФИО и телефон")
        type("Телефон *", "+79001112233")
        submit(); msg("Серия и номер паспорта — 10 цифр")
        assertEquals(before, orders().size)
        type("Серия и номер паспорта *", "2410 123456")
        // until the navigation to my orders is done: the cart is cleared just before it
        onAnyThread { submit(); rule.waitUntil(10_000) { CartStore.items.value.isEmpty() && count("Подтвердить заказ") == 0 } }
        // The last order in the stub must be the new one: the count rose by exactly one.
        val o = orders().last()
        assertEquals(before + 1, orders().size)
        shown("Заказ №${o.id} оформлен!")
        assertEquals(listOf("44" to 2), o.lines.map { it.size to it.qty })
        // The passport entered as "2410 123456" arrives without the space, and the birth date
        // typed as 03.04.1990 arrives as 1990-04-03.
        assertEquals("Иваново" to "2410123456", o.deliveryCity to o.passportSeries)
        assertEquals("1990-04-03", o.birthDate)
    }

    /**
     * Compose tests resume an effect on the IO thread after its request (the app resumes on the main
     * thread), so the navigation after a good order is let through there.
     */
    private fun onAnyThread(block: () -> Unit) {
        // The delegate runs disk-IO tasks inline and still posts main-thread tasks to the main
        // looper. It reports every thread as the main thread, so main-thread checks pass on the IO
        // thread. Setting the delegate to null in finally restores the default executor for the
        // tests that follow.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(r: Runnable) = r.run()
            override fun postToMainThread(r: Runnable) { Handler(Looper.getMainLooper()).post(r) }
            override fun isMainThread() = true
        })
        try { block() } finally { ArchTaskExecutor.getInstance().setDelegate(null) }
    }

    /**
     * The server rejects size 99. Its message names the product, no order is stored, and the row
     * stays in the cart unchanged.
     */
    @Test fun aRefusedOrderKeepsTheCart() {
        val before = orders().size
        fillCheckout(sweater("99"))                              // no such size on the server
        submit()
        shown("Выберите размер товара «Свитер «Косы»»")
        assertEquals(before, orders().size)
        assertEquals(listOf("1|99|Серый"), CartStore.items.value.map { it.key })
    }

    @Test fun cartStoreRules() {
        // Adding size 44 twice, with quantities 1 and 2, gives one row of 3. Size 46 becomes a
        // second row of 1.
        CartStore.add(sweater("44")); CartStore.add(sweater("44", 2)); CartStore.add(sweater("46"))
        assertEquals(listOf(3, 1), CartStore.items.value.map { it.qty })   // same key adds up
        CartStore.setQty("1|46|Серый", 0)
        CartStore.setQty("1|44|Серый", -1)
        assertTrue(CartStore.items.value.isEmpty())                       // qty ≤ 0 removes
        // A restart: the saved cart is read again; unreadable JSON gives an empty cart.
        val prefsField = CartStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // The order in restart() matters. With prefs nulled, clear() is expected to empty only the
        // in-memory cart, because the test then reads back what was saved before.
        fun restart() { prefsField.set(null, null); CartStore.clear(); CartStore.init(ctx) }
        restart()
        CartStore.add(sweater("48", 2))
        restart()
        assertEquals(listOf("1|48|Серый" to 2), CartStore.items.value.map { it.key to it.qty })
        // commit() writes synchronously, so the unreadable JSON is already stored when restart()
        // reads it.
        ctx.getSharedPreferences("cart", Context.MODE_PRIVATE).edit().putString("items", "{not json").commit()
        restart()
        assertTrue(CartStore.items.value.isEmpty())
    }
}
