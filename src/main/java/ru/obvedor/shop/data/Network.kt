package ru.obvedor.shop.data

/**
 * Retrofit requires the base URL to end with "/". The system property "shop.server.url" points the
 * app at another server (the stand-in in stubs/).
 */
val BASE_URL: String get() = System.getProperty("shop.server.url") ?: "https://shop.example/"
