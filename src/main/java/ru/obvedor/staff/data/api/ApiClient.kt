/*
 * Builds one shared StaffApi through Retrofit. Its OkHttp client adds the staff token and a JSON
 * Accept header to each request, logs only in debug builds, and decodes replies with
 * reflection-based Moshi.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import ru.obvedor.shop.BuildConfig
import ru.obvedor.staff.data.Session

object ApiClient {

    private val tokenInterceptor = Interceptor { chain ->
        val req = chain.request().newBuilder().apply {
            // The token is read from Session on each request, so a login or clear takes effect
            // without rebuilding the client. The header is left out while the token is null.
            Session.token?.let { header("X-Staff-Token", it) }
            header("Accept", "application/json")
        }.build()
        chain.proceed(req)
    }

    private val ok = OkHttpClient.Builder()
        .addInterceptor(tokenInterceptor)
        .addInterceptor(HttpLoggingInterceptor().apply {
            // BASIC logs only request and response lines, never headers or bodies.
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC
                    else HttpLoggingInterceptor.Level.NONE
        })
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    val api: StaffApi = Retrofit.Builder()
        .baseUrl(System.getProperty("shop.server.url") ?: "https://knitwear-shop.example/")
        .client(ok)
        .addConverterFactory(MoshiConverterFactory.create(
            Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        ))
        .build()
        .create(StaffApi::class.java)
}
