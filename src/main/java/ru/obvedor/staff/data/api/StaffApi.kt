/*
 * Declares every staff call as a Retrofit suspend function against the single path api/staff.php,
 * where the query parameter action picks the operation. Reads use GET with query parameters, and
 * writes use form-encoded POST bodies that mostly return SimpleOk. Each action has a default
 * value, so callers pass only the data arguments. Shelf locations travel as five string parts: wh,
 * fl, sh, lt and rw.
 */
package ru.obvedor.staff.data.api

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface StaffApi {
    @POST("api/staff.php")
    suspend fun logout(@Query("action") action: String = "auth.logout"): SimpleOk

    @FormUrlEncoded
    @POST("api/staff.php")
    suspend fun login(
        @Query("action") action: String = "auth.login",
        @Field("login") login: String,
        @Field("password") password: String,
        @Field("device") device: String = "android",
    ): LoginResponse

    /**
     * Returns the same LoginResponse type as login.
     */
    @GET("api/staff.php")
    suspend fun me(@Query("action") action: String = "auth.me"): LoginResponse

    @GET("api/staff.php")
    suspend fun dashboard(@Query("action") action: String = "dashboard"): DashboardResponse

    /**
     * productBySku and productById share the products.get action and differ only in whether sku or
     * id is sent.
     */
    @GET("api/staff.php")
    suspend fun productBySku(
        @Query("action") action: String = "products.get",
        @Query("sku") sku: String,
    ): ProductResponse

    @GET("api/staff.php")
    suspend fun productById(
        @Query("action") action: String = "products.get",
        @Query("id") id: Int,
    ): ProductResponse

    /**
     * A paged listing where q defaults to empty, page to 1 and perPage to 50; asking for page 3
     * with the defaults sends page=3 and per_page=50.
     */
    @GET("api/staff.php")
    suspend fun productsList(
        @Query("action") action: String = "products.list",
        @Query("q") q: String = "",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50,
    ): ProductsListResponse

    /**
     * Only wh is required. The other location parts default to empty strings, which Retrofit still
     * sends as empty values such as fl= rather than leaving them out.
     */
    @GET("api/staff.php")
    suspend fun shelfGet(
        @Query("action") action: String = "shelf.get",
        @Query("wh") wh: String,
        @Query("fl") fl: String = "",
        @Query("sh") sh: String = "",
        @Query("lt") lt: String = "",
        @Query("rw") rw: String = "",
    ): ShelfResponse

    /**
     * wh defaults to empty, so it is still sent, with an empty value.
     */
    @GET("api/staff.php")
    suspend fun shelfList(
        @Query("action") action: String = "shelf.list",
        @Query("wh") wh: String = "",
    ): ShelfListResponse

    /**
     * Takes the same five location parts as shelfGet, but posts them in the form body.
     */
    @FormUrlEncoded
    @POST("api/staff.php")
    suspend fun shelfCreate(
        @Query("action") action: String = "shelf.create",
        @Field("wh") wh: String,
        @Field("fl") fl: String = "",
        @Field("sh") sh: String = "",
        @Field("lt") lt: String = "",
        @Field("rw") rw: String = "",
    ): SimpleOk

    /**
     * Deletes a shelf by its numeric id, not by its location parts.
     */
    @FormUrlEncoded
    @POST("api/staff.php")
    suspend fun shelfDelete(
        @Query("action") action: String = "shelf.delete",
        @Field("id") id: Int,
    ): SimpleOk

    /**
     * Adds qty of a product at the location given by wh, fl, sh, lt and rw; qty has no default and
     * must be supplied.
     */
    @FormUrlEncoded
    @POST("api/staff.php")
    suspend fun shelfAddProduct(
        @Query("action") action: String = "shelf.add_product",
        @Field("product_id") productId: Int,
        @Field("wh") wh: String,
        @Field("fl") fl: String = "",
        @Field("sh") sh: String = "",
        @Field("lt") lt: String = "",
        @Field("rw") rw: String = "",
        @Field("qty") qty: Int,
    ): SimpleOk

    /**
     * Unlike shelfAddProduct, this takes no qty, so the request names only the product and the
     * location.
     */
    @FormUrlEncoded
    @POST("api/staff.php")
    suspend fun shelfRemoveProduct(
        @Query("action") action: String = "shelf.remove_product",
        @Field("product_id") productId: Int,
        @Field("wh") wh: String,
        @Field("fl") fl: String = "",
        @Field("sh") sh: String = "",
        @Field("lt") lt: String = "",
        @Field("rw") rw: String = "",
    ): SimpleOk

    /**
     * Here floor_no, shelf_no and row_no are typed Int and shelf_letter is a String, unlike the
     * all-String shelf calls; no data field has a default.
     */
    @FormUrlEncoded
    @POST("api/staff.php")
    suspend fun setStock(
        @Query("action") action: String = "products.set_stock",
        @Field("id") id: Int,
        @Field("warehouse") warehouse: String,
        @Field("floor_no") floorNo: Int,
        @Field("shelf_no") shelfNo: Int,
        @Field("shelf_letter") shelfLetter: String,
        @Field("row_no") rowNo: Int,
        @Field("qty") qty: Int,
    ): SimpleOk

    /**
     * Sets stock per size within a warehouse, with the same fields as SizeStock.
     */
    @FormUrlEncoded
    @POST("api/staff.php")
    suspend fun setSizeStock(
        @Query("action") action: String = "products.set_size_stock",
        @Field("id") id: Int,
        @Field("warehouse") warehouse: String,
        @Field("size") size: String,
        @Field("qty") qty: Int,
    ): SimpleOk

    /**
     * Status and location filters default to empty, and page defaults to 1.
     */
    @GET("api/staff.php")
    suspend fun ordersList(
        @Query("action") action: String = "orders.list",
        @Query("status") status: String = "",
        @Query("location") location: String = "",
        @Query("page") page: Int = 1,
    ): OrdersListResponse

    @GET("api/staff.php")
    suspend fun orderGet(
        @Query("action") action: String = "orders.get",
        @Query("id") id: Int,
    ): OrderResponse

    @FormUrlEncoded
    @POST("api/staff.php")
    suspend fun orderSetLocation(
        @Query("action") action: String = "orders.set_location",
        @Field("id") id: Int,
        @Field("location") location: String,
    ): SimpleOk

    /**
     * Like orderSetLocation, this posts the order id plus one string value.
     */
    @FormUrlEncoded
    @POST("api/staff.php")
    suspend fun orderSetStatus(
        @Query("action") action: String = "orders.set_status",
        @Field("id") id: Int,
        @Field("status") status: String,
    ): SimpleOk

    /**
     * active is sent as an Int form field.
     */
    @FormUrlEncoded
    @POST("api/staff.php")
    suspend fun productToggle(
        @Query("action") action: String = "products.toggle",
        @Field("id") id: Int,
        @Field("active") active: Int,
    ): SimpleOk

    @GET("api/staff.php")
    suspend fun usersList(
        @Query("action") action: String = "users.list",
    ): UsersListResponse

    /**
     * since defaults to 0, so a call without it sends since=0.
     */
    @GET("api/staff.php")
    suspend fun chatList(
        @Query("action") action: String = "chat.list",
        @Query("since") since: Int = 0,
    ): ChatListResponse

    @FormUrlEncoded
    @POST("api/staff.php")
    suspend fun chatSend(
        @Query("action") action: String = "chat.send",
        @Field("text") text: String,
    ): SimpleOk
}
