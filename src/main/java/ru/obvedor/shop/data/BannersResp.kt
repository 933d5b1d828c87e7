/*
 * Reply from getBanners, where banners may be null, not just empty.
 */
package ru.obvedor.shop.data

data class BannersResp(
    val success: Boolean = false,
    val error: String? = null,
    val banners: List<Banner>? = null
)
