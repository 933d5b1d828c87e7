/*
 * Pairs a login with a password; both fields are required and non-null.
 */
package ru.obvedor.shop.data

data class LoginReq(val login: String, val password: String)
