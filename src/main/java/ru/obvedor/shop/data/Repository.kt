/*
 * Runs each Api call on Dispatchers.IO and returns an ApiResult instead of throwing. Every public
 * method goes through call, which turns an HttpException into Err with the server's error text or
 * a status message, and turns a network failure or any other exception into a plain message.
 * Catalog filters are converted to nullable query values first.
 */
package ru.obvedor.shop.data

import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Слой данных: вызовы API выполняются в Dispatchers.IO,
 * ошибки разворачиваются в ApiResult.Err.
 */
class Repository(private val api: Api = Net.api()) {

    /**
     * Used only by parseError to read SimpleResp error bodies.
     */
    private val gson = Gson()

    /**
     * Catch order matters: the general Exception branch comes last, so HttpException and
     * IOException still get their own messages.
     */
    private suspend fun <T> call(block: suspend () -> T): ApiResult<T> =
        withContext(Dispatchers.IO) {
            try {
                ApiResult.Ok(block())
            } catch (e: HttpException) {
                // A 500 response with an empty body yields "Ошибка сервера (500)" and code 500.
                ApiResult.Err(parseError(e) ?: "Ошибка сервера (${e.code()})", e.code())
            } catch (e: IOException) {
                // Network failures have no HTTP status, so this Err carries only a message.
                ApiResult.Err("Нет соединения с интернетом. Проверьте подключение.")
            } catch (e: Exception) {
                ApiResult.Err(e.message ?: "Неизвестная ошибка")
            }
        }

    /**
     * Yields null for a missing or blank body, unreadable JSON or a body without an error field,
     * which sends call to its fallback text.
     */
    internal fun parseError(e: HttpException): String? = try {
        val body = e.response()?.errorBody()?.string()
        if (body.isNullOrBlank()) null
        else gson.fromJson(body, SimpleResp::class.java)?.error
    } catch (_: Exception) { null }

    // ---- каталог ----
    suspend fun products(
        category: String? = null,
        hit: Boolean = false,
        isNew: Boolean = false,
        limit: Int = 24,
        offset: Int = 0,
    ) = call {
        // Blank categories and false flags become null, so Retrofit leaves those filters out of
        // the request, and a true flag is sent as 1.
        api.getProducts(
            limit = limit,
            offset = offset,
            category = category?.takeIf { it.isNotBlank() },
            hit = if (hit) 1 else null,
            isNew = if (isNew) 1 else null,
        )
    }

    suspend fun product(id: Int) = call { api.getProduct(id = id) }

    suspend fun categories() = call { api.getCategories() }

    suspend fun banners() = call { api.getBanners() }

    suspend fun variants(productId: Int) = call { api.getVariants(productId = productId) }

    suspend fun search(q: String) = call { api.search(q = q) }

    // ---- авторизация ----
    suspend fun register(req: RegisterReq) = call { api.register(body = req) }

    suspend fun login(req: LoginReq) = call { api.login(body = req) }

    suspend fun logout() = call { api.logout() }

    suspend fun me() = call { api.me() }

    // ---- заказы ----
    suspend fun myOrders() = call { api.myOrders() }

    suspend fun myOrder(id: Int) = call { api.myOrder(id = id) }

    suspend fun updateProfile(req: UpdateProfileReq) = call { api.updateProfile(body = req) }

    // ---- избранное ----
    suspend fun favoriteToggle(productId: Int) =
        call { api.favoriteToggle(productId = productId) }

    suspend fun favoriteList() = call { api.favoriteList() }

    // ---- оформление заказа ----
    suspend fun createOrder(req: CreateOrderReq) = call { api.createOrder(body = req) }
}
