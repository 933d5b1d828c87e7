package ru.obvedor.shop.ui.screen

// Default content type for the color list: no item has one.
object ColorNoContentType : (String) -> Any? {
    /**
     * Null for every item, so all colors share one content type.
     */
    override fun invoke(item: String) = null
}
