package ru.obvedor.shop.data

import com.google.gson.annotations.SerializedName

/**
 * Акция из api/mobile.php?action=promotions. id:revision отмечает уже показанные уведомления.
 */
data class Promotion(
    val id: String = "",
    val revision: Int = 0,
    val title: String = "",
    val message: String = "",
    val text: String? = null,
    val image: String? = null,
    @SerializedName("link") val linkUrl: String? = null
)
