package ru.obvedor.shop.data

/**
 * Retrofit requires the base URL to end with "/".
 */
const val BASE_URL = "https://shop.example/"
