/*
 * Creates an order through the repository and reports the outcome. On success it empties the cart,
 * shows the order number and calls onDone. When the order is refused or the request fails, it
 * clears the busy flag and shows the server's error or a fallback text.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.runtime.MutableState
import ru.obvedor.shop.data.ApiResult
import ru.obvedor.shop.data.CartStore
import ru.obvedor.shop.data.CreateOrderReq
import ru.obvedor.shop.data.Repository

internal suspend fun submitOrder(
    repo: Repository,
    req: CreateOrderReq,
    onMessage: (String) -> Unit,
    onDone: () -> Unit,
    busy: MutableState<Boolean>
) {
    when (val r = repo.createOrder(req)) {
        is ApiResult.Ok -> if (r.data.success) {
            // The busy flag is left as it is on this path, and only the two failure branches reset
            // it.
            CartStore.clear()
            onMessage("Заказ №${r.data.orderId} оформлен!")
            onDone()
        } else {
            busy.value = false; onMessage(r.data.error ?: "Не удалось оформить заказ")
        }

        is ApiResult.Err -> {
            busy.value = false; onMessage(r.message)
        }
    }
}
