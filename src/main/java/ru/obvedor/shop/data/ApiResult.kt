/*
 * Either Ok carrying data, or Err with a message and a code defaulting to 0.
 */
package ru.obvedor.shop.data

sealed class ApiResult<out T> {
    data class Ok<T>(val data: T) : ApiResult<T>()
    data class Err(val message: String, val code: Int = 0) : ApiResult<Nothing>()
}
