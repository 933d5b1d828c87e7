/*
 * Renders the header of the card for a product picked to go on a shelf: its name and article line
 * on the left, and a close button on the right that clears both the selection and the typed
 * quantity. The caller owns both states, so the writes made here show up wherever the caller reads
 * them.
 */
package ru.obvedor.staff.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obvedor.staff.data.api.Product

/**
 * Compose this only while selectedProduct holds a product, because both texts dereference it with
 * !! and throw NullPointerException on null.
 */
@Composable
fun ColumnScope.AddProductToShelfCardContent(
    selectedProduct: MutableState<Product?>,
    qty: MutableState<String>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives this column all the width left after the icon button, so long names wrap
        // instead of pushing the button off.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = selectedProduct.value!!.name,
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
                maxLines = 2
            )
            Text(
                text = "Арт: ${selectedProduct.value!!.sku}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp
            )
        }
        IconButton(
            onClick = {
                // Clears the current selection
                selectedProduct.value = null
                qty.value = ""
            },
        ) { Icon(Icons.Default.Close, contentDescription = null) }
    }
}
