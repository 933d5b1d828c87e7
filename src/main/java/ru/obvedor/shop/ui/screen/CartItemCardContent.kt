/*
 * Renders one cart line inside a caller's column: a clickable product image, then the name, an
 * optional size/color line, the formatted price and a row of minus, plus and delete controls. Each
 * click handler is an action object built from the item and held with remember. The same instance
 * is kept across recompositions until the item changes, or, for the image, until the item or the
 * callback changes.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obvedor.shop.data.CartItem
import ru.obvedor.shop.ui.common.ProductImage
import ru.obvedor.shop.ui.common.formatPrice
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.warmGrey

@Composable
fun ColumnScope.CartItemCardContent(
    item: CartItem,
    onProduct: (Int) -> Unit,
) {
    Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.Top) {
        // Clip comes before clickable, so the press ripple stays inside the rounded 80 dp corners.
        ProductImage(
            item.image,
            Modifier.size(80.dp).clip(RoundedCornerShape(8.dp)).clickable(
                onClick = remember(onProduct, item) { ProductClickAction(onProduct, item) },
            ),
        )
        // Weight 1 gives this column all the row width left after the image and its padding.
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(item.name, fontWeight = FontWeight.Medium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // A blank size or color is dropped. Size "M" with color "" gives "Размер: M". When
            // both are set they are joined by two spaces, and when neither is set the result is an
            // empty string.
            val variant = listOfNotNull(
                item.size.takeIf { it.isNotBlank() }?.let { "Размер: $it" },
                item.color.takeIf { it.isNotBlank() }?.let { "Цвет: $it" },
            ).joinToString("  ")
            // An empty variant skips this Text, so no blank gap is left.
            if (variant.isNotBlank()) Text(variant, fontSize = 12.sp, color = warmGrey, modifier = Modifier.padding(top = 2.dp))
            Text(formatPrice(item.price), color = burgundy, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 4.dp))
            Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                QtyButton("−", remember(item) { DecrementQtyAction(item) })
                Text(item.qty.toString(), Modifier.padding(horizontal = 14.dp), fontWeight = FontWeight.SemiBold)
                QtyButton("+", remember(item) { IncrementQtyAction(item) })
                // The spacer takes the leftover width, which pushes the delete button to the row's
                // end.
                Spacer(Modifier.weight(1f))
                IconButton(
                    onClick = remember(item) { RemoveItemAction(item) },
                    content = { Icon(Icons.Default.Delete, "Удалить") },
                )
            }
        }
    }
}
