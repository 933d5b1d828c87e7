package ru.obvedor.shop.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.util.Locale
import kotlin.math.roundToInt
import ru.obvedor.shop.data.Product
import ru.obvedor.shop.data.toDoubleSafe
import ru.obvedor.shop.data.toIntSafe
import ru.obvedor.shop.ui.theme.ratingAmber
import ru.obvedor.shop.ui.theme.accentRed
import ru.obvedor.shop.ui.theme.burgundy
import ru.obvedor.shop.ui.theme.creamDark
import ru.obvedor.shop.ui.theme.darkInk
import ru.obvedor.shop.ui.theme.surfaceWhite
import ru.obvedor.shop.ui.theme.warmGrey

/** Цена в рублях: "4 500 ₽", с копейками только когда они есть: "99,50 ₽". */
fun formatPrice(v: Double): String =
    String.format(Locale.US, if (v % 1.0 == 0.0) "%,.0f" else "%,.2f", v).replace(',', ' ').replace('.', ',') + " ₽"

/** Картинка товара через Coil; без адреса — простая заглушка. */
@Composable
fun ProductImage(url: String?, modifier: Modifier = Modifier) {
    // A null or blank url gives a cream box with an image icon, so the card keeps its size and
    // AsyncImage is not called.
    if (url.isNullOrBlank()) Box(modifier.background(creamDark), contentAlignment = Alignment.Center) {
        Icon(Icons.Outlined.Image, null, tint = warmGrey)
    } else AsyncImage(model = url, contentDescription = null, modifier = modifier.background(creamDark), contentScale = ContentScale.Crop)
}

@Composable
fun LoadingBox() {
    // Fills whatever space it is given; inside HomeScreen's vertical scroll it sits in a
    // fixed-height box to get a bounded height.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = burgundy) }
}

@Composable
fun EmptyBox(text: String) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(text, color = warmGrey, textAlign = TextAlign.Center)
    }
}

/** Ошибка по центру; кнопка «Повторить» — только если передан onRetry. */
@Composable
fun ErrorBox(message: String, onRetry: (() -> Unit)? = null) {
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = accentRed, textAlign = TextAlign.Center)
        // Without onRetry only the message is shown; CatalogScreen passes a retry that bumps its
        // reload counter.
        if (onRetry != null) TextButton(onClick = onRetry) { Text("Повторить", color = burgundy) }
    }
}

/** Звёзды рейтинга (округление до целой) и число оценок, если оно больше нуля. */
@Composable
fun RatingStars(rating: Double, count: Int, size: Dp) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // roundToInt rounds ties up, so 3.5 fills 4 stars and 3.4 fills 3; ratings above 5 fill
        // all five and negative ones fill none.
        val full = rating.roundToInt()
        repeat(5) { Icon(if (it < full) Icons.Filled.Star else Icons.Filled.StarBorder, null, Modifier.size(size), tint = ratingAmber) }
        // The rating is always printed with one decimal in US format, e.g. " 4.3 (12)"; the count
        // is dropped when it is zero or less.
        Text(String.format(Locale.US, " %.1f", rating) + (if (count > 0) " ($count)" else ""), color = warmGrey, fontSize = 13.sp)
    }
}

/** Карточка товара для сеток и лент: фото, сердечко, название, цена и старая цена. */
@Composable
fun ProductCard(product: Product, isFavorite: Boolean, onClick: () -> Unit, onFavorite: () -> Unit, modifier: Modifier = Modifier) {
    // The whole card opens the product, while the heart IconButton takes its own taps, so toggling
    // a favourite does not also open the product.
    Card(modifier.clickable(onClick = onClick), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = surfaceWhite)) {
        Box {
            // Square image with only the top corners rounded, matching the card's 12 dp shape.
            ProductImage(product.image, Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)))
            IconButton(onClick = onFavorite, modifier = Modifier.align(Alignment.TopEnd)) {
                // The content description follows the state: "В избранном" when saved, "В
                // избранное" otherwise.
                Icon(if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, if (isFavorite) "В избранном" else "В избранное", tint = burgundy)
            }
        }
        Column(Modifier.padding(10.dp)) {
            Text(product.name.orEmpty(), color = darkInk, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Both prices are parsed once here and reused for the comparison and both labels.
            val price = product.price.toDoubleSafe(); val old = product.priceOld.toDoubleSafe()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(formatPrice(price), color = burgundy, fontWeight = FontWeight.Bold)
                // The old price is struck through only when it is higher than the current one,
                // e.g. 5 000 over 4 500; an equal or lower old price shows nothing.
                if (old > price) Text(formatPrice(old), color = warmGrey, fontSize = 12.sp, textDecoration = TextDecoration.LineThrough, modifier = Modifier.padding(start = 6.dp))
            }
            // Unrated products (rating 0 or less) get no star row at all.
            if (product.rating.toDoubleSafe() > 0) RatingStars(product.rating.toDoubleSafe(), product.ratingCount.toIntSafe(), 12.dp)
        }
    }
}
