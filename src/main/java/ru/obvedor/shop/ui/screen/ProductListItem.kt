/*
 * Draws the product card at one index of a lazy list at a fixed width of 170 dp. It shows the card
 * as a favorite when the view model's favorite ids hold the product's converted id.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.obvedor.shop.AppViewModel
import ru.obvedor.shop.data.Product
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.common.ProductCard

internal class ProductListItem(
    private val items: List<Product>,
    private val vm: AppViewModel,
    private val onProduct: (Int) -> Unit,
    private val onMessage: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val p = items[index]
        // The same converted id is used for the favorite lookup, for navigation and for toggling
        // the favorite, so all three stay in step.
        val pid = p.id.toIntSafe()
        ProductCard(p, vm.favoriteIds.contains(pid),
            { onProduct(pid) },
            { vm.toggleFavorite(pid, onMessage) },
            Modifier.width(170.dp))
    }
}
