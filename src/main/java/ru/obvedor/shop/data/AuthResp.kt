/*
 * Shared reply shape for login, register, me and profile updates, with all fields optional.
 */
package ru.obvedor.shop.data

data class AuthResp(
    val success: Boolean = false,
    val error: String? = null,
    val user: User? = null,
    val message: String? = null,
    val staff: StaffBridge? = null
)
