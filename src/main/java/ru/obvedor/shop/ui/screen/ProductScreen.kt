/*
 * Shows one product's detail page: it loads the product through Repository by productId, then
 * renders images, prices, stock status, size, colour and quantity pickers and the cart and
 * favourite actions. All screen state is held locally in remembered values. The fetch fills
 * loading, error and product, and the user's taps fill the selections and qty. Add-to-cart checks
 * the required selections first and only then writes a CartItem into CartStore, while the
 * favourite toggle is handed to the view model. A failed load can be retried by bumping a counter
 * that restarts the load effect.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.obvedor.shop.AppViewModel
import ru.obvedor.shop.data.ApiResult
import ru.obvedor.shop.data.CartItem
import ru.obvedor.shop.data.CartStore
import ru.obvedor.shop.data.ProductDetail
import ru.obvedor.shop.data.Repository
import ru.obvedor.shop.data.toDoubleSafe
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.common.ErrorBox
import ru.obvedor.shop.ui.common.LoadingBox
import ru.obvedor.shop.ui.common.ProductImage
import ru.obvedor.shop.ui.common.RatingStars
import ru.obvedor.shop.ui.common.SeasonRibbon
import ru.obvedor.shop.ui.common.formatPrice
import ru.obvedor.shop.ui.theme.accentRed
import ru.obvedor.shop.ui.theme.borderCol
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.creamDark
import ru.obvedor.shop.ui.theme.darkInk
import ru.obvedor.shop.ui.theme.goldDark
import ru.obvedor.shop.ui.theme.optBg
import ru.obvedor.shop.ui.theme.successGreen
import ru.obvedor.shop.ui.theme.surfaceWhite
import ru.obvedor.shop.ui.theme.warmGrey

@Composable
fun ProductScreen(vm: AppViewModel, productId: Int, onCart: () -> Unit, onMessage: (String) -> Unit) {
    // Remembered so recomposition reuses one Repository instead of building a new one on every
    // redraw.
    val repo = remember { Repository() }
    var product by remember { mutableStateOf<ProductDetail?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // This has no meaning of its own. It is a key of the load effect, so incrementing it from the
    // error box's retry re-runs the fetch even though productId is unchanged.
    var reload by remember { mutableIntStateOf(0) }
    // Null means nothing chosen yet. Add-to-cart refuses to proceed while a selection the product
    // needs is still null.
    var selectedSize by remember { mutableStateOf<String?>(null) }
    var selectedColor by remember { mutableStateOf<String?>(null) }
    // Starts at 1, and the minus button stops at 1, so the quantity never drops below one.
    var qty by remember { mutableIntStateOf(1) }

    // The effect restarts whenever productId or reload changes, and the previous coroutine is
    // cancelled. The flags are reset first so a stale error box disappears while the new request
    // runs.
    LaunchedEffect(productId, reload) {
        loading = true; error = null
        // On Err the old product value is left as it was. The error branch below takes precedence,
        // so that value is not shown.
        when (val r = repo.product(productId)) { is ApiResult.Ok -> product = r.data.product; is ApiResult.Err -> error = r.message }
        loading = false
    }

    when {
        // The order of checks matters: a running load hides everything, then an error (with
        // retry), then a successful response that carried no product.
        loading -> LoadingBox()
        error != null -> ErrorBox(error!!) { reload++ }
        // This box is given no retry callback, unlike the error case above.
        product == null -> ErrorBox("Товар не найден")
        else -> {
            val p = product!!
            val images = p.imagesUrl ?: emptyList()
            // Sizes are trimmed, blanks are dropped and duplicates are removed in order of first
            // appearance. For example, variant sizes " M", "M", "", null and "L" give ["M", "L"].
            // Colours follow the same rule.
            val sizes = (p.variants ?: emptyList()).mapNotNull { it.size?.trim() }.filter { it.isNotEmpty() }.distinct()
            val colors = (p.variants ?: emptyList()).mapNotNull { it.color?.trim() }.filter { it.isNotEmpty() }.distinct()
            val price = p.price.toDoubleSafe(); val priceOld = p.priceOld.toDoubleSafe()
            val opt2 = p.priceOpt2.toDoubleSafe(); val rating = p.rating.toDoubleSafe()
            val ratingCount = p.ratingCount.toIntSafe(); val pid = p.id.toIntSafe()
            // The product counts as in stock if its own stock is positive. Otherwise any variant
            // with positive stock is enough. For example, product stock 0 with variants 0 and 3
            // gives true.
            val inStock = if (p.stock.toIntSafe() > 0) true else (p.variants ?: emptyList()).any { it.stock.toIntSafe() > 0 }

            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                // Image carousel
                if (images.isEmpty()) ProductImage(null, Modifier.fillMaxWidth().aspectRatio(1f))
                else {
                    // The page count is supplied as a lambda reading images.size, and the pager is
                    // only created when there is at least one image.
                    val pager = rememberPagerState { images.size }
                    Box {
                        HorizontalPager(pager, Modifier.fillMaxWidth().aspectRatio(1f)) { i -> ProductImage(images[i], Modifier.fillMaxWidth().aspectRatio(1f)) }
                        // Page dots appear only for two or more images. A single image gets no
                        // indicator.
                        if (images.size > 1) Row(Modifier.align(Alignment.BottomCenter).padding(10.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                            // The dot for the pager's current page is burgundy and the rest are
                            // translucent white.
                            repeat(images.size) { i -> Box(Modifier.size(8.dp).clip(CircleShape).background(if (i == pager.currentPage) burgundy else Color.White.copy(alpha = 0.7f))) }
                        }
                    }
                }
                SeasonRibbon(Modifier.fillMaxWidth().height(20.dp))

                Column(Modifier.padding(16.dp)) {
                    Text(p.name ?: "", fontWeight = FontWeight.SemiBold, fontSize = 20.sp, color = darkInk)
                    if (!p.sku.isNullOrBlank()) Text("Артикул: ${p.sku}", fontSize = 13.sp, color = warmGrey, modifier = Modifier.padding(top = 4.dp))
                    // The rating row is skipped entirely when the rating is not positive.
                    if (rating > 0) Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        RatingStars(rating, ratingCount, size = 16.dp)
                    }
                    Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(formatPrice(price), fontWeight = FontWeight.Bold, fontSize = 26.sp, color = burgundy)
                        // The old price is struck through only when it exceeds the current price.
                        // For example, old 1500 against 1200 shows it, while old 1000 against 1200
                        // hides it.
                        if (priceOld > price && priceOld > 0) Text(formatPrice(priceOld), fontSize = 16.sp, color = warmGrey, textDecoration = TextDecoration.LineThrough, modifier = Modifier.padding(start = 10.dp))
                    }
                    // The wholesale block is shown only for a positive second-tier price. The
                    // order threshold beside it is fixed text and is not computed.
                    opt2.takeIf { it > 0 }?.let { d ->
                        Surface(Modifier.fillMaxWidth().padding(top = 12.dp), shape = RoundedCornerShape(12.dp), color = optBg) {
                            Row(Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Column { Text("Оптовая цена", color = goldDark, fontSize = 13.sp, fontWeight = FontWeight.SemiBold); Text("при заказе от 20 000 ₽", color = warmGrey, fontSize = 11.sp) }
                                Text(formatPrice(d), color = goldDark, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                            }
                        }
                    }
                    Text(if (inStock) "В наличии" else "Нет в наличии", color = if (inStock) successGreen else warmGrey, fontWeight = FontWeight.Medium, modifier = Modifier.padding(top = 10.dp))

                    if (sizes.isNotEmpty()) {
                        SectionLabel("Размер")
                        // Tapping a chip replaces the selection. Tapping the selected chip again
                        // keeps it, so there is no way to clear a choice.
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(sizes) { s -> ChoiceChip(s, selectedSize == s) { selectedSize = s } } }
                    }
                    if (colors.isNotEmpty()) {
                        SectionLabel("Цвет")
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(colors) { c -> ChoiceChip(c, selectedColor == c) { selectedColor = c } } }
                    }
                    SectionLabel("Количество")
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        // The lower bound is enforced here. The plus button has no upper limit.
                        QtyButton("−") { if (qty > 1) qty-- }
                        Text(qty.toString(), Modifier.padding(horizontal = 18.dp), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        QtyButton("+") { qty++ }
                    }
                    // The not-blank check guarantees the value is non-null before the forced
                    // unwrap.
                    if (!p.description.isNullOrBlank()) { SectionLabel("Описание"); Text(p.description!!, fontSize = 14.sp, color = darkInk) }
                    if (!p.composition.isNullOrBlank()) { SectionLabel("Состав"); Text(p.composition!!, fontSize = 14.sp, color = darkInk) }

                    Row(Modifier.padding(top = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        Button({
                            // Validation runs size first, then colour, so only one message is
                            // shown per tap and nothing is written to the cart until both pass. On
                            // success the item carries the converted id, price, first image (or
                            // null) and qty. Size and colour fall back to empty strings when the
                            // product has none.
                            when {
                                sizes.isNotEmpty() && selectedSize == null -> onMessage("Выберите размер")
                                colors.isNotEmpty() && selectedColor == null -> onMessage("Выберите цвет")
                                else -> { CartStore.add(CartItem(pid, p.name ?: "", price, images.firstOrNull(), selectedSize ?: "", selectedColor ?: "", qty)); onMessage("Добавлено в корзину") }
                            }
                        }, Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = burgundy)) { Text("В КОРЗИНУ") }
                        // Feedback from the toggle goes back through onMessage. The icon is filled
                        // when the view model's favoriteIds contains this pid.
                        OutlinedButton({ vm.toggleFavorite(pid, onMessage) }, Modifier.size(50.dp), contentPadding = PaddingValues(0.dp)) {
                            Icon(if (vm.favoriteIds.contains(pid)) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, "В избранное", tint = accentRed)
                        }
                    }
                    // Navigation is left entirely to the caller through onCart.
                    OutlinedButton(onCart, Modifier.fillMaxWidth().padding(top = 10.dp)) { Text("Перейти в корзину") }
                }
            }
        }
    }
}

/**
 * The top and bottom padding here provide the vertical spacing between every section of the page.
 */
@Composable
private fun SectionLabel(text: String) = Text(text, modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), fontWeight = FontWeight.SemiBold, color = darkInk)

/**
 * Renders a selectable pill. When selected it is filled burgundy with white text and no border.
 * Otherwise it is white with a thin border and dark text. The caller owns the selection state and
 * passes it in.
 */
@Composable
internal fun ChoiceChip(text: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = if (selected) burgundy else surfaceWhite,
        border = if (selected) null else BorderStroke(1.dp, borderCol),
    ) { Text(text, Modifier.padding(horizontal = 16.dp, vertical = 10.dp), color = if (selected) Color.White else darkInk) }
}

/**
 * A 40dp square tap target with a centred label. The screen uses it for both quantity steps, and
 * each caller supplies its own bounds logic in onClick.
 */
@Composable
internal fun QtyButton(label: String, onClick: () -> Unit) {
    Surface(Modifier.size(40.dp).clickable(onClick = onClick), shape = RoundedCornerShape(8.dp), color = creamDark) {
        Box(contentAlignment = Alignment.Center) { Text(label, color = burgundy, fontWeight = FontWeight.Bold, fontSize = 22.sp) }
    }
}
