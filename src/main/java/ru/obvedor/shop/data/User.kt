/*
 * Plain data holder for one user account; every field is optional and defaults to null.
 */
package ru.obvedor.shop.data

data class User(val id: String? = null, val login: String? = null, val name: String? = null, val email: String? = null, val phone: String? = null, val company: String? = null, val address: String? = null, val role: String? = null)
