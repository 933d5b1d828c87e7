/*
 * Posts offer notifications and keeps their background polling in step with an on/off flag stored
 * in the "promotions" preferences. setEnabled and restore drive scheduling, and schedule also
 * creates the channel that show posts to. show builds a text notification that opens MainActivity
 * through an offers deep link, then tries to add a picture from the shop host. The allowed check
 * guards posting both before and after that download.
 */
package ru.obvedor.shop.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.compose.ui.graphics.toArgb
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import ru.obvedor.shop.MainActivity
import ru.obvedor.shop.R
import ru.obvedor.shop.data.Promotion
import ru.obvedor.shop.ui.theme.paletteForSeason

object PromotionNotifications {
    private const val CHANNEL = "offers_v1"
    /**
     * Defaults to off, so nothing is scheduled until the user opts in.
     */
    fun enabled(ctx: Context) = ctx.getSharedPreferences("promotions", Context.MODE_PRIVATE).getBoolean("enabled", false)
    /**
     * Re-arms polling for a user who already opted in; it does nothing when the flag is off.
     */
    fun restore(ctx: Context) { if (enabled(ctx)) schedule(ctx) }
    fun setEnabled(ctx: Context, value: Boolean) {
        ctx.getSharedPreferences("promotions", Context.MODE_PRIVATE).edit().putBoolean("enabled", value).apply()
        // Enabling queues a one-off fetch at once; KEEP leaves an already pending "offers-now" run
        // in place instead of adding a second.
        if (value) { schedule(ctx); WorkManager.getInstance(ctx).enqueueUniqueWork("offers-now", ExistingWorkPolicy.KEEP, OneTimeWorkRequest.Builder(PromotionsWorker::class.java).setConstraints(network()).build()) }
        else { WorkManager.getInstance(ctx).cancelUniqueWork("offers-periodic"); WorkManager.getInstance(ctx).cancelUniqueWork("offers-now"); NotificationManagerCompat.from(ctx).cancelAll() }
    }
    private fun network(): Constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
    private fun schedule(ctx: Context) {
        // Creating an existing channel again is harmless; on API 26+ a notification can only be
        // shown on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(CHANNEL, "Акции и скидки", NotificationManager.IMPORTANCE_DEFAULT).apply { description = "Новые предложения магазина «Ателье Пример»"; enableVibration(false) })
        // Fifteen minutes is WorkManager's minimum period, and the first periodic run is also
        // delayed by that much. UPDATE changes an existing schedule rather than restarting it.
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork("offers-periodic", ExistingPeriodicWorkPolicy.UPDATE, PeriodicWorkRequestBuilder<PromotionsWorker>(15, TimeUnit.MINUTES).setInitialDelay(15, TimeUnit.MINUTES).setConstraints(network()).build())
    }
    /**
     * The app flag and the system-level switch must both be on. On API 33 and above, the
     * POST_NOTIFICATIONS runtime grant is also needed.
     */
    fun allowed(ctx: Context): Boolean = enabled(ctx) && NotificationManagerCompat.from(ctx).areNotificationsEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
    fun show(ctx: Context, offer: Promotion) {
        if (!allowed(ctx)) return
        // The same offer id gives the same notification id and PendingIntent request code, so a
        // repeat replaces the earlier notification instead of stacking.
        val id = offer.id.hashCode()
        val open = Intent(ctx, MainActivity::class.java).apply { data = Uri.parse("sigolochki://offers/${Uri.encode(offer.id)}"); flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP }
        // FLAG_UPDATE_CURRENT swaps in the fresh deep-link intent for an existing request code.
        val pendingOffer = PendingIntent.getActivity(ctx, id, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // The accent color follows the stored season palette and falls back to "classic". PRIVATE
        // visibility hides the text on a locked screen.
        val builder = NotificationCompat.Builder(ctx, CHANNEL).setSmallIcon(R.drawable.ic_notification).setColor(paletteForSeason(ctx.getSharedPreferences("site_theme", Context.MODE_PRIVATE).getString("season", "classic") ?: "classic").primary.toArgb()).setContentTitle(offer.title.ifBlank { "Специальное предложение" }).setContentText(offer.message).setStyle(NotificationCompat.BigTextStyle().bigText(offer.message)).setContentIntent(pendingOffer).setAutoCancel(true).setOnlyAlertOnce(true).setCategory(NotificationCompat.CATEGORY_PROMO).setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        // The picture is optional: any failure while loading it keeps the text-only notification.
        try {
            val url = URL(offer.image.orEmpty())
            val allowedHost = URL("https://shop.example/").host
            // Only HTTPS addresses on the shop's own host are fetched; anything else stays
            // text-only.
            if (url.protocol == "https" && url.host == allowedHost) {
                // Turning off redirects keeps the download from moving to another host after the
                // host check.
                val connection = url.openConnection() as HttpsURLConnection; connection.connectTimeout = 5000; connection.readTimeout = 5000; connection.instanceFollowRedirects = false
                try {
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        // A body over 2 MiB makes the helper throw, and the catch below keeps the
                        // text-only form.
                        val bytes = connection.inputStream.use { its -> its.readNBytesCompat(2 * 1024 * 1024) }
                        // A bounds-only decode reads the dimensions without allocating pixels.
                        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }; BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                        // Halves until both sides fit within 1024. For example, 3000x2000 becomes
                        // scale 2 (1500x1000), then 4 (750x500).
                        var scale = 1; while (options.outWidth / scale > 1024 || options.outHeight / scale > 1024) scale *= 2
                        // Undecodable bytes give null, which leaves the BigTextStyle in place.
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = scale })?.let { bmp ->
                            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bmp).setSummaryText(offer.message)).setLargeIcon(bmp)
                        }
                    }
                } finally { connection.disconnect() }
            }
        } catch (ignored: Exception) {
        }
        // Checked again because the download can take seconds, and the user may have turned offers
        // off meanwhile.
        if (allowed(ctx)) NotificationManagerCompat.from(ctx).notify(id, builder.build())
    }
}
