/*
 * Background job that fetches promotions and posts a notification for each one not yet recorded as
 * seen, doing nothing while promotion notifications are not allowed. Seen state lives in the
 * "promotions" shared preferences as a set of keys. An unsuccessful response or any other
 * exception asks the scheduler to retry.
 */
package ru.obvedor.shop.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.obvedor.shop.data.Net

class PromotionsWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val ctx = applicationContext
        if (!PromotionNotifications.allowed(ctx)) return@withContext Result.success()
        Net.init(ctx)
        try {
            val response = Net.api().promotions()
            if (!response.success) return@withContext Result.retry()

            val prefs = ctx.getSharedPreferences("promotions", Context.MODE_PRIVATE)
            val seen = prefs.getStringSet("seen", emptySet()) ?: emptySet()
            // A key joins id and revision, so id 5 at revision 2 gives 5:2, and a new revision of
            // a known promotion counts as unseen.
            val current = response.items.map { "${it.id}:${it.revision}" }.toSet()
            // At most three unseen items are shown in one run.
            val pending = response.items.filter { "${it.id}:${it.revision}" !in seen }.take(3)
            for (item in pending) {
                if (isStopped || !PromotionNotifications.allowed(ctx)) return@withContext Result.success()
                PromotionNotifications.show(ctx, item)
            }
            prefs.edit().putStringSet("seen", current).apply()
            Result.success()
        } catch (e: CancellationException) {
            // Rethrown so a cancelled run stops instead of being turned into a retry.
            throw e
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
