/*
 * Home tab with a seasonal header (logo, store name, three shortcut buttons), then banners, a row
 * of hits and a row of new products loaded from Repository. The three requests run one after
 * another inside a single LaunchedEffect. Each fills its own list, and at most one error message
 * reaches onMsg after all of them finish. Banner taps go through BannerClickAction, and the
 * product rows are drawn by ProductRow with ProductListItem and ProductKeySelector.
 */
package ru.obvedor.shop.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.obvedor.shop.AppViewModel
import ru.obvedor.shop.data.ApiResult
import ru.obvedor.shop.data.Banner
import ru.obvedor.shop.data.Product
import ru.obvedor.shop.data.Repository
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.common.LoadingBox
import ru.obvedor.shop.ui.common.ProductImage
import ru.obvedor.shop.ui.common.SeasonRibbon
import ru.obvedor.shop.ui.theme.SeasonalTheme
import ru.obvedor.shop.ui.theme.cream
import ru.obvedor.shop.ui.theme.darkInk

// Главная: шапка с ярлыками, баннеры, хиты и новинки.
@Composable
fun HomeScreen(vm: AppViewModel, onOpenProduct: (Int) -> Unit, onOpenSearch: () -> Unit, onOpenCatalog: () -> Unit, onOpenPromotions: () -> Unit, onMsg: (String) -> Unit) {
    val repo = remember { Repository() }
    // Handed to BannerClickAction together with the banner; what a tap opens is decided there.
    val uri = LocalUriHandler.current
    var banners by remember { mutableStateOf<List<Banner>>(emptyList()) }
    var hits by remember { mutableStateOf<List<Product>>(emptyList()) }
    var news by remember { mutableStateOf<List<Product>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // Keyed on Unit, so it runs once per entry into composition; coming back to the tab fetches
    // again, since the lists use plain remember.
    LaunchedEffect(Unit) {
        // Об ошибке сообщается один раз: без сети упадут все три запроса.
        var error: String? = null
        // Each failure overwrites error, so when several requests fail only the last message is
        // shown.
        when (val r = repo.banners()) { is ApiResult.Ok -> banners = r.data.banners ?: emptyList(); is ApiResult.Err -> error = r.message }
        // hit and isNew select the two product lists, each capped at 10 items.
        when (val r = repo.products(hit = true, limit = 10)) { is ApiResult.Ok -> hits = r.data.products ?: emptyList(); is ApiResult.Err -> error = r.message }
        when (val r = repo.products(isNew = true, limit = 10)) { is ApiResult.Ok -> news = r.data.products ?: emptyList(); is ApiResult.Err -> error = r.message }
        // The spinner stays until the last request finishes, while lists already filled are drawn
        // below it.
        loading = false
        error?.let(onMsg)
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // Header colour comes from SeasonalTheme.palette, which ShopApp restores at process start.
        Column(Modifier.fillMaxWidth().background(SeasonalTheme.palette.header).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The logo appears only when the seasonal theme supplies one, drawn as a 40 dp
                // circle.
                SeasonalTheme.logo?.let { ProductImage(it, Modifier.size(40.dp).clip(RoundedCornerShape(20.dp))) }
                Text("С иголочки 37", color = cream, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, modifier = Modifier.padding(start = 10.dp))
            }
            Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Label and callback pairs keep the three buttons alike apart from text and
                // action; weight(1f) splits the row width equally.
                listOf("Каталог" to onOpenCatalog, "Поиск" to onOpenSearch, "Акции" to onOpenPromotions).forEach { (label, go) ->
                    OutlinedButton(onClick = go, modifier = Modifier.weight(1f), contentPadding = PaddingValues(4.dp)) { Text(label, color = cream) }
                }
            }
        }
        SeasonRibbon(Modifier.fillMaxWidth().height(20.dp))
        // The fixed 200 dp box gives LoadingBox a bounded height inside the vertical scroll.
        if (loading) Box(Modifier.fillMaxWidth().height(200.dp)) { LoadingBox() }
        if (banners.isNotEmpty()) LazyRow(contentPadding = PaddingValues(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Banners are addressed by index and have no keys.
            items(banners.size) { i ->
                val b = banners[i]
                // Fixed 300×150 dp card. A tap goes to BannerClickAction, built from the parsed
                // product id, the product callback, the banner and the URI handler.
                Box(Modifier.width(300.dp).height(150.dp).clip(RoundedCornerShape(18.dp))
                    .clickable(onClick = BannerClickAction(b.productId.toIntSafe(), onOpenProduct, b, uri))) {
                    ProductImage(b.image, Modifier.fillMaxSize())
                    // The semi-transparent black strip keeps the white text readable over any
                    // image.
                    Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color.Black.copy(alpha = 0.35f)).padding(12.dp)) {
                        Text(b.title.orEmpty(), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                        // The subtitle line is drawn only when it is not blank.
                        if (!b.subtitle.isNullOrBlank()) Text(b.subtitle, color = Color.White, fontSize = 13.sp)
                    }
                }
            }
        }
        ProductRow("Хиты продаж", hits, vm, onOpenProduct, onMsg)
        ProductRow("Новинки", news, vm, onOpenProduct, onMsg)
    }
}

@Composable
private fun ProductRow(title: String, products: List<Product>, vm: AppViewModel, onOpenProduct: (Int) -> Unit, onMsg: (String) -> Unit) {
    // An empty list draws nothing, not even the title, so a failed or empty request leaves no gap.
    if (products.isEmpty()) return
    Text(title, color = darkInk, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, modifier = Modifier.padding(start = 16.dp, top = 12.dp))
    // The item content object is rebuilt only when one of its four inputs changes.
    val item = remember(products, vm, onOpenProduct, onMsg) { ProductListItem(products, vm, onOpenProduct, onMsg) }
    LazyRow(contentPadding = PaddingValues(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keys come from ProductKeySelector and must be unique within the row.
        items(products.size, key = { ProductKeySelector(products[it]) }) { item(this, it) }
    }
}
