/*
 * Starts the shop UI and turns offers deep links into increments of a Compose counter that AppRoot
 * receives. onCreate handles the launching intent only on a fresh start, and onNewIntent handles
 * links that arrive while the activity is alive; both go through onOffersLink.
 */
package ru.obvedor.shop

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import ru.obvedor.shop.ui.theme.ShopTheme

/** Точка входа магазина; каждая ссылка sigolochki://offers/<id> поднимает openOffers. */
class MainActivity : ComponentActivity() {
    /**
     * Compose state, so each increment recomposes AppRoot, and the value changes with every link,
     * so a repeated link still gives a new value.
     */
    private var openOffers by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the same intent comes back with saved state, so skipping it keeps the
        // launching link from being counted twice.
        if (savedInstanceState == null) onOffersLink(intent)
        setContent { ShopTheme { AppRoot(openOffers) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onOffersLink(intent)
    }

    private fun onOffersLink(intent: Intent?) {
        val uri = intent?.data ?: return
        if (uri.scheme == "sigolochki" && uri.host == "offers") openOffers++
    }
}
