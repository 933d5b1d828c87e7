/*
 * Shows the cart held in CartStore as a scrolling list of item cards above a fixed footer with the
 * total and the checkout button. The list is collected from CartStore.items as state, so any
 * change to the store recomposes the screen. The total is computed from the same snapshot with
 * CartStore.totalOf. What checkout does is left to the caller through onCheckout.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obvedor.shop.AppViewModel
import ru.obvedor.shop.data.CartStore
import ru.obvedor.shop.ui.common.EmptyBox
import ru.obvedor.shop.ui.common.formatPrice
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.darkInk
import ru.obvedor.shop.ui.theme.surfaceWhite

/** Корзина: строки по ключу товар|размер|цвет, итог и переход к оформлению (гостя onCheckout ведёт ко входу). */
@Composable
fun CartScreen(vm: AppViewModel, onOpenProduct: (Int) -> Unit, onCheckout: () -> Unit, onMessage: (String) -> Unit) {
    // cart is the current list snapshot; rows and total below both read from it.
    val cart by CartStore.items.collectAsState()
    // Remembered, so one key function instance serves every recomposition.
    val keyOf = remember { CartItemKeyLambda() }
    // Early return: an empty cart shows only the message with no footer, so the checkout button is
    // not offered with nothing in it.
    if (cart.isEmpty()) { EmptyBox("Корзина пуста"); return }
    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows are addressed by index into the same snapshot. Stable keys let Compose keep
            // each row's state when lines are removed, and keys must be unique, because duplicate
            // keys make LazyColumn throw.
            items(cart.size, key = { keyOf(cart[it]) }) { i -> CartItemCard(cart, i, onOpenProduct) }
        }
        Surface(color = surfaceWhite, shadowElevation = 8.dp) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("Итого:", color = darkInk, fontSize = 16.sp)
                    // The total is taken from the same snapshot as the rows, so it sums exactly
                    // the lines listed above it.
                    Text(formatPrice(CartStore.totalOf(cart)), color = burgundy, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
                Button(onCheckout, Modifier.fillMaxWidth().padding(top = 10.dp), colors = ButtonDefaults.buttonColors(containerColor = burgundy)) {
                    Text("ОФОРМИТЬ ЗАКАЗ")
                }
            }
        }
    }
}
