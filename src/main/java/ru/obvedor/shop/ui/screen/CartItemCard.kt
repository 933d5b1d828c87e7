/*
 * Draws one cart row inside a lazy list: it takes the item at the given index and wraps its
 * content in a white card with rounded corners, a 1 dp border and 2 dp elevation.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import ru.obvedor.shop.data.CartItem
import ru.obvedor.shop.ui.theme.borderCol
import ru.obvedor.shop.ui.theme.surfaceWhite

@Composable
internal fun LazyItemScope.CartItemCard(items: List<CartItem>, index: Int, onProduct: (Int) -> Unit) {
    // The index must lie within items, or the list lookup throws.
    val item = items[index]
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = surfaceWhite),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(1.dp, borderCol)
    ) { CartItemCardContent(item = item, onProduct = onProduct) }
}
