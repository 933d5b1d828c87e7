/*
 * A content-type function that returns null for every item.
 */
package ru.obvedor.shop.ui.screen

private object NoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
