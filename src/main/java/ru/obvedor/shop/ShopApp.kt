package ru.obvedor.shop

import android.app.Application
import androidx.work.Configuration
import ru.obvedor.shop.data.CartStore
import ru.obvedor.shop.data.Net
import ru.obvedor.shop.notifications.PromotionNotifications
import ru.obvedor.shop.ui.theme.SeasonalTheme
import ru.obvedor.staff.data.Session

/**
 * Одноразовая инициализация процесса до первого экрана. WorkManager берёт настройки отсюда:
 * провайдер androidx.startup из манифестов библиотек в приложение не попадает.
 */
class ShopApp : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        Net.init(this)
        CartStore.init(this)
        Session.init(this)
        SeasonalTheme.restore(this)
        PromotionNotifications.restore(this)
    }
}
