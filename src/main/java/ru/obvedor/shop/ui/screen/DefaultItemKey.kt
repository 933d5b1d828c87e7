/*
 * Key function that returns null for whatever item it receives.
 */
package ru.obvedor.shop.ui.screen

internal class DefaultItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
