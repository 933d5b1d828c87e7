/*
 * Robolectric tests for promotions: the screen listing stub promotions, the notification switch
 * with its WorkManager jobs, PromotionsWorker's notifications, and the deep link a notification
 * carries. Before each test the stub is reset and a test WorkManager with a synchronous executor
 * is installed. Notification permission is also granted. The compose rule is empty, so each UI
 * test launches its own ActivityScenario. The worker is built and run directly, not through
 * WorkManager.
 */
package ru.obvedor.shop

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.obvedor.shop.notifications.PromotionNotifications
import ru.obvedor.shop.notifications.PromotionsWorker
import ru.obvedor.stub.SPromotion
import ru.obvedor.stub.ShopStub

/** The promotions screen, the notification switch, PromotionsWorker and the offers link. */
@RunWith(AndroidJUnit4::class)
class PromotionsTest {
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }

    /**
     * An empty compose rule starts no activity. The tests launch MainActivity themselves, one of
     * them with a deep-link intent.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val nm get() = app.getSystemService(NotificationManager::class.java)

    @Before fun seed() {
        ShopStub.reset()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun shown(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    private fun stub(change: MutableList<SPromotion>.() -> Unit) = synchronized(ShopStub.lock) { ShopStub.data.promotions.change() }
    /**
     * The worker is built by hand and doWork() is called in runBlocking, apart from any
     * scheduling. A switched-off state therefore has to be honoured inside the worker itself.
     */
    private fun runWorker() = runBlocking { TestListenableWorkerBuilder.from(app, PromotionsWorker::class.java).build().doWork() }
    /**
     * Titles are collected from Robolectric's shadow NotificationManager into a set, so order does
     * not matter.
     */
    private fun posted() = shadowOf(nm).allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }.toSet()

    @Test fun screenListsStubPromotionsRefreshesAndOpensLinks() {
        ActivityScenario.launch(MainActivity::class.java).use {
            shown("Позже"); rule.onNodeWithText("Позже").performClick()
            rule.onNodeWithText("Акции").performClick()
            shown("Скидка 20% на кардиганы"); shown("Скидка применяется автоматически в корзине.")
            rule.onNodeWithText("Подробнее").performClick()
            val view = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            // A second ShopStub.start() call returns the stub's base URL, and the "Подробнее" link
            // is built on it.
            assertEquals(ShopStub.start() + "promo/cardigans", view.dataString)
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Бесплатная доставка"))

            // The first promotion is removed on the stub side. The screen shows the change only
            // after "Обновить" is pressed.
            stub { removeAt(0) }
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Обновить"))
            rule.onNodeWithText("Обновить").performClick()
            shown("Бесплатная доставка"); gone("Скидка 20% на кардиганы")
            stub { clear() }
            rule.onNodeWithText("Обновить").performClick()
            shown("Пока нет активных акций. Загляните позже!")
        }
    }

    /**
     * Enabling the switch enqueues two unique works, "offers-periodic" and "offers-now". Adding
     * two promotions to the seeded two gives four. The first run posts three titles, and a second
     * run posts none, so the fourth was also stored as seen. Raising the second promotion's
     * revision makes only that one unseen again. Switching off cancels the periodic work, and a
     * later run posts nothing even for a new revision.
     */
    @Test fun workerNotifiesUnseenPromotionsAtMostThreeAndNoneWhenSwitchedOff() {
        PromotionNotifications.setEnabled(app, true)
        val wm = WorkManager.getInstance(app)
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork("offers-periodic").get().single().state)
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork("offers-now").get().single().state)
        stub { add(SPromotion(3, 1, "Третья", "m", null, null, null)); add(SPromotion(4, 1, "Четвёртая", "m", null, null, null)) }

        runWorker()
        assertEquals(setOf("Скидка 20% на кардиганы", "Бесплатная доставка", "Третья"), posted())
        nm.cancelAll()
        runWorker()                                     // the fourth was stored as seen too
        assertEquals(emptySet<String>(), posted())
        stub { this[1].revision = 3 }
        runWorker()                                     // a new revision is unseen again
        assertEquals(setOf("Бесплатная доставка"), posted())

        PromotionNotifications.setEnabled(app, false)
        assertEquals(WorkInfo.State.CANCELLED, wm.getWorkInfosForUniqueWork("offers-periodic").get().single().state)
        stub { this[1].revision = 4 }
        runWorker()
        assertEquals(emptySet<String>(), posted())
    }

    @Test fun notificationOpensThePromotionsScreen() {
        PromotionNotifications.setEnabled(app, true)
        runWorker()
        val n = shadowOf(nm).allNotifications.first { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Скидка 20% на кардиганы" }
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals("sigolochki://offers/1", open.dataString)
        ActivityScenario.launch<MainActivity>(open).use {
            shown("Акции и скидки")                     // the promotions screen's title
            shown("Скидка 20% на кардиганы")
        }
    }
}
