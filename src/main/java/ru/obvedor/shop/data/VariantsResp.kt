/*
 * Response wrapper holding a success flag, an optional error and the variants.
 */
package ru.obvedor.shop.data

data class VariantsResp(val success: Boolean = false, val error: String? = null, val variants: List<Variant>? = null)
