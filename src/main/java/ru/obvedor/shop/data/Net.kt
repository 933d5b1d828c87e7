/*
 * Lazily builds one shared Retrofit Api on the first init call, with a persistent cookie jar and
 * fixed timeouts; api() throws IllegalStateException until init has run.
 */
package ru.obvedor.shop.data

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Net {
    /**
     * Volatile so the unlocked first check in init sees an Api published by another thread.
     */
    @Volatile
    private var apiRef: Api? = null
    /**
     * Set once by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var cookieJar: PersistentCookieJar
        private set

    fun init(context: Context) {
        if (apiRef != null) return
        synchronized(this) {
            // Second check inside the lock stops two racing callers from each building a client.
            if (apiRef != null) return
            cookieJar = PersistentCookieJar(context)
            val log = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
            val client = OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(log)
                .build()
            val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            apiRef = retrofit.create(Api::class.java)
        }
    }

    fun api(): Api = apiRef ?: error("Net.init(context) не вызван")
}
