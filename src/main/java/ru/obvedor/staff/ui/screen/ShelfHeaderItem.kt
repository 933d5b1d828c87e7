/*
 * Draws a shelf's header inside a lazy list. The class is itself a composable function of
 * LazyItemScope, so an instance can be passed wherever item content is expected. It wraps
 * ShelfCardContent, built from the same address and products state, in a light-green card with 10
 * dp rounded corners.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.obvedor.staff.data.api.ShelfProduct

internal class ShelfHeaderItem(
    private val addr: String,
    private val products: MutableState<List<ShelfProduct>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Card(
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F5E9)),
            content = ShelfCardContent(addr = addr, products = products),
        )
    }
}
