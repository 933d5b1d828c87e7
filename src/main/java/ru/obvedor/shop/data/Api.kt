/*
 * Declares the shop's HTTP calls as Retrofit suspend functions, so each must be called from a
 * coroutine. Most calls hit api.php and pick the server handler through an "action" query
 * parameter that each method fills by default. Calls that change state use POST, sometimes with a
 * body object, while reads use GET. Every call returns a reply wrapper rather than an ApiResult,
 * so callers must check its fields themselves.
 */
package ru.obvedor.shop.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Клиент к api.php и api/mobile.php
 */
interface Api {

    /**
     * The action is fixed inside the URL, so this call takes no parameters.
     */
    @GET("api/mobile.php?action=config")
    suspend fun mobileConfig(): MobileConfig

    /**
     * Offset paging: with limit 24, offset 48 asks for the third page. Retrofit omits null query
     * values, so category, hit and new filter only when set.
     */
    @GET("api.php")
    suspend fun getProducts(
        @Query("action") action: String = "get_products",
        @Query("limit") limit: Int = 24,
        @Query("offset") offset: Int = 0,
        @Query("category") category: String? = null,
        @Query("hit") hit: Int? = null,
        @Query("new") isNew: Int? = null
    ): ProductsResp

    @GET("api.php")
    suspend fun getCategories(
        @Query("action") action: String = "get_categories"
    ): CategoriesResp

    @GET("api.php")
    suspend fun getProduct(
        @Query("action") action: String = "get_product",
        @Query("id") id: Int
    ): ProductResp

    @GET("api.php")
    suspend fun getBanners(
        @Query("action") action: String = "get_banners"
    ): BannersResp

    /**
     * Like config, this goes to mobile.php with its action fixed in the path.
     */
    @GET("api/mobile.php?action=promotions")
    suspend fun promotions(): PromotionsResp

    /**
     * The default limit of 30 differs from the 24 used by getProducts.
     */
    @GET("api.php")
    suspend fun search(
        @Query("action") action: String = "search",
        @Query("q") q: String,
        @Query("limit") limit: Int = 30
    ): ProductsResp

    @GET("api.php")
    suspend fun getVariants(
        @Query("action") action: String = "get_variants",
        @Query("product_id") productId: Int
    ): VariantsResp

    /**
     * Only the credentials travel in the JSON body, and the action stays in the query string.
     */
    @POST("api.php")
    suspend fun login(
        @Query("action") action: String = "login",
        @Body body: LoginReq
    ): AuthResp

    @POST("api.php")
    suspend fun register(
        @Query("action") action: String = "register",
        @Body body: RegisterReq
    ): AuthResp

    @POST("api.php")
    suspend fun logout(
        @Query("action") action: String = "logout"
    ): SimpleResp

    @GET("api.php")
    suspend fun me(
        @Query("action") action: String = "me"
    ): AuthResp

    @POST("api.php")
    suspend fun updateProfile(
        @Query("action") action: String = "update_profile",
        @Body body: UpdateProfileReq
    ): AuthResp

    @GET("api.php")
    suspend fun favoriteList(
        @Query("action") action: String = "favorite_list"
    ): FavoriteListResp

    /**
     * The product id goes in the query string even though this is a POST.
     */
    @POST("api.php")
    suspend fun favoriteToggle(
        @Query("action") action: String = "favorite_toggle",
        @Query("product_id") productId: Int
    ): FavoriteToggleResp

    @POST("api.php")
    suspend fun createOrder(
        @Query("action") action: String = "create_order",
        @Body body: CreateOrderReq
    ): CreateOrderResp

    @GET("api.php")
    suspend fun myOrders(
        @Query("action") action: String = "my_orders"
    ): OrdersResp

    @GET("api.php")
    suspend fun myOrder(
        @Query("action") action: String = "my_order",
        @Query("id") id: Int
    ): OrderResp

    /**
     * A POST with no body or parameters.
     */
    @POST("api/mobile.php?action=staff_session")
    suspend fun staffSession(): StaffBridge
}
