/*
 * Drives the shop's `AppViewModel` directly against the stub, with no screens. `signedIn` makes a
 * fresh view model, calls `login` and polls with `await` until the callback reports success. The
 * admin case then expects `openStaff` to copy the stub's address and a staff login into the staff
 * `Session`. The plain customer case expects `openStaffPanel` to refuse with a toast.
 */
package ru.obvedor.shop

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ru.obvedor.staff.data.Session
import ru.obvedor.stub.ShopStub

/** Staff panel entry: the profile's admin button path (openStaff / openStaffPanel) against the stub. */
@RunWith(AndroidJUnit4::class)
class StaffEntryTest {
    companion object { @JvmStatic @BeforeClass fun stub() { ShopStub.start() } }

    /**
     * Restores the stub's seed data before each test, so sessions or changes from an earlier test
     * are gone.
     */
    @Before fun seed() { ShopStub.reset() }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Polls for up to ten seconds and fails with "timeout" once that passes.
     */
    private fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            if (System.currentTimeMillis() > end) fail("timeout")
            // Idling the main looper runs the callbacks the view model posted to the main thread;
            // without it the condition would never change on the test thread.
            ShadowLooper.idleMainLooper(); Thread.sleep(10)
        }
    }

    private fun signedIn(login: String, password: String) = AppViewModel(app).also { vm ->
        var ok = false
        // Only the success flag is kept; the second callback argument is ignored.
        vm.login(login, password) { r, _ -> ok = r }
        await { ok }
    }

    @Test fun adminCustomerGetsTheBridgeAndPlainCustomerIsRefused() {
        var ready = false
        signedIn("shopadmin", "admin123").openStaff(onReady = { ready = true }, onError = { fail(it) })
        await { ready }
        // The staff session must point at the same address that `ShopStub.start()` returns.
        assertEquals(ShopStub.start(), Session.url)
        // The shop login "shopadmin" must become the staff login "admin" in the bridge.
        assertEquals("admin", Session.login)

        // Clears the admin's staff details, so the refusal below is not affected by them.
        Session.clear()
        val client = signedIn("client", "client123")
        // Run inside the view model's coroutine scope, since the call is made from a coroutine.
        client.viewModelScope.launch { client.openStaffPanel(app) }
        // The refusal is only seen through the toast, so the test waits until one has been shown.
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Доступно участникам тестирования", ShadowToast.getTextOfLatestToast())
    }
}
