/*
 * Describes one catalogue product as decoded from JSON: prices at several levels, flags, images,
 * sizes, and stock given both as a single total and as StockItem, SizeStock and WarehouseRef
 * lists.
 */
package ru.obvedor.staff.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class Product(
    val id: Int = 0,
    val name: String = "",
    val sku: String = "",
    val sku_1c: String = "",
    val category: String = "",
    val category_id: Int = 0,
    val price: Double = 0.0,
    val price_opt1: Double = 0.0,
    val price_opt2: Double = 0.0,
    val price_old: Double = 0.0,
    val active: Boolean = true,
    val is_new: Boolean = false,
    val is_hit: Boolean = false,
    val description: String = "",
    val images: List<String> = emptyList(),
    val image: String = "",
    val sizes: List<String> = emptyList(),
    val stock: Int = 0,
    val stock_items: List<StockItem> = emptyList(),
    val size_stock: List<SizeStock> = emptyList(),
    val warehouses: List<WarehouseRef> = emptyList(),
)
