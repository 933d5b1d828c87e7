package ru.obvedor.shop.ui.screen

// Default content type for the size list: no item has one.
object SizeNoContentType : (String) -> Any? {
    /**
     * Null for every item, so all sizes share one content type.
     */
    override fun invoke(item: String) = null
}
