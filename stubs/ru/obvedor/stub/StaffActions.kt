// A stand-in for the shop server (not the real server): the staff panel actions of api/staff.php.
// Replies carry ok/error; ids, quantities and prices go out as numbers, as the staff app's Moshi classes read them.
package ru.obvedor.stub

import java.security.SecureRandom
import java.time.LocalDateTime

/**
 * Handles staff actions. auth.login and auth.logout run without a token; every other action first
 * maps the X-Staff-Token header to a staff user through staffTokens and replies 401 if none
 * matches. Changing stock, shelves, product activity or order status needs the admin, developer or
 * manager role; orders.set_location and users.list need admin or developer; a failed role check
 * replies 403. Stock is kept in two places: shelf entries for each product, with shelves created
 * on demand when a quantity is set, and per-size quantities for each warehouse. In both, a
 * quantity of zero removes the entry. orders.list limits users who are not admin or developer to
 * orders at their own work location.
 */
internal object StaffActions {
    private val d get() = ShopStub.data
    private val random = SecureRandom()
    private val EDITORS = setOf("admin", "developer", "manager")
    private val ADMINS = setOf("admin", "developer")
    private const val ORDERS_PER_PAGE = 20
    private const val LOW_STOCK = 3

    fun handle(c: Call): Reply {
        when (c.action) {
            "auth.login" -> return login(c)
            "auth.logout" -> { c.header("X-Staff-Token")?.let { d.staffTokens.remove(it) }; return ok() }
        }
        val me = c.header("X-Staff-Token")?.let { d.staffTokens[it] }?.let { id -> d.staffUsers.firstOrNull { it.id == id } }
            ?: return fail("Требуется авторизация", 401)
        val roles = when (c.action) {
            "orders.set_location", "users.list" -> ADMINS
            "orders.set_status", "products.set_stock", "products.set_size_stock", "products.toggle",
            "shelf.create", "shelf.delete", "shelf.add_product", "shelf.remove_product" -> EDITORS
            else -> null
        }
        if (roles != null && me.role !in roles) return fail("Недостаточно прав", 403)
        return when (c.action) {
            "auth.me" -> ok("token" to c.header("X-Staff-Token"), "user" to userJson(me))
            "dashboard" -> dashboard()
            "products.get" -> productGet(c)
            "products.list" -> productsList(c)
            "products.set_stock" -> setStock(c)
            "products.set_size_stock" -> setSizeStock(c)
            "products.toggle" -> withProduct(c, "id") { p -> p.active = c.int("active") != 0; ok("active" to p.active) }
            "shelf.get" -> shelfGet(c)
            "shelf.list" -> shelfList(c)
            "shelf.create" -> shelfCreate(c)
            "shelf.delete" -> shelfDelete(c)
            "shelf.add_product" -> withProduct(c, "product_id") { p -> placeOnShelf(c, p, c.int("qty")) }
            "shelf.remove_product" -> withProduct(c, "product_id") { p -> removeFromShelf(c, p) }
            "orders.list" -> ordersList(c, me)
            "orders.get" -> orderGet(c)
            "orders.set_location" -> withOrder(c) { o ->
                val loc = c.str("location")
                if (loc !in StubData.ORDER_LOCATIONS) fail("Неизвестная локация") else { o.location = loc; ok() }
            }
            "orders.set_status" -> withOrder(c) { o ->
                val st = c.str("status")
                if (st !in StubData.ORDER_STATUSES) fail("Неизвестный статус") else { o.status = st; ok() }
            }
            "users.list" -> ok("items" to d.staffUsers.map(::userJson))
            "chat.list" -> {
                val since = c.int("since") ?: 0
                ok("items" to d.chat.filter { it.id > since }.sortedBy { it.id }.map(::chatJson), "me_id" to me.id)
            }
            "chat.send" -> {
                val text = c.str("text")
                if (text.isEmpty()) fail("Пустое сообщение") else {
                    val m = SChat(d.nextId("chat"), me.id, me.name, me.role, text, LocalDateTime.now().withNano(0))
                    d.chat += m
                    ok("id" to m.id)
                }
            }
            else -> fail("Неизвестное действие", 400)
        }
    }

    // ---- replies ----
    private fun ok(vararg pairs: Pair<String, Any?>) = Reply(200, linkedMapOf<String, Any?>("ok" to true).apply { putAll(pairs) })
    private fun fail(error: String, code: Int = 200) = Reply(code, linkedMapOf("ok" to false, "error" to error))

    private inline fun withProduct(c: Call, key: String, block: (SProduct) -> Reply): Reply =
        d.product(c.int(key))?.let(block) ?: fail("Товар не найден", 404)

    private inline fun withOrder(c: Call, block: (SOrder) -> Reply): Reply =
        d.order(c.int("id"))?.let(block) ?: fail("Заказ не найден", 404)

    private fun userJson(u: SStaffUser) = mapOf(
        "id" to u.id, "login" to u.login, "name" to u.name, "email" to u.email, "role" to u.role, "work_location" to u.workLocation,
    )

    private fun chatJson(m: SChat) = mapOf(
        "id" to m.id, "user_id" to m.userId, "author_name" to m.authorName, "author_role" to m.authorRole,
        "body" to m.body, "created_at" to m.createdAt.format(StubData.DATE),
    )

    // ---- auth ----
    private fun login(c: Call): Reply {
        val login = c.str("login"); val password = c.param("password").orEmpty()
        if (login.isEmpty() || password.isEmpty()) return fail("Введите логин и пароль")
        val u = d.staffUsers.firstOrNull { it.login.equals(login, true) }
        if (u == null || u.password != password) return fail("Неверный логин или пароль")
        val token = ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        d.staffTokens[token] = u.id
        return ok("token" to token, "user" to userJson(u))
    }

    // ---- dashboard ----
    private fun dashboard(): Reply {
        val monthAgo = LocalDateTime.now().minusDays(30)
        val month = d.orders.filter { it.createdAt.isAfter(monthAgo) }
        val active = d.products.filter { it.active }
        val stats = mapOf(
            "orders_new" to d.orders.count { it.status == "new" },
            "orders_month" to month.size,
            "revenue_month" to month.filter { it.status != "cancelled" }.sumOf { it.total },
            "products_total" to active.size,
            "users_total" to d.shopUsers.count { it.role == "customer" },
            "low_stock" to active.count { d.totalStock(it.id) <= LOW_STOCK },
        )
        val warehouses = StubData.WAREHOUSES.map { (code, name) ->
            val here = d.stock.filter { s -> s.qty > 0 && d.shelf(s.shelfId)?.warehouse == code }
            mapOf("code" to code, "name" to name, "items" to here.size, "total_qty" to here.sumOf { it.qty })
        }
        return ok("stats" to stats, "warehouses" to warehouses)
    }

    // ---- products ----
    private fun productJson(p: SProduct): Map<String, Any?> {
        val items = d.stockOf(p.id).mapNotNull { s -> d.shelf(s.shelfId)?.let { s to it } }.sortedBy { it.second.address }
        val sizes = d.sizeStock.filter { it.productId == p.id }
        val whCodes = (items.map { it.second.warehouse } + sizes.map { it.warehouse }).toSet()
        return linkedMapOf(
            "id" to p.id, "name" to p.name, "sku" to p.sku, "sku_1c" to p.sku1c,
            "category" to d.category(p.categoryId)?.name.orEmpty(), "category_id" to p.categoryId,
            "price" to p.price, "price_opt1" to p.priceOpt1, "price_opt2" to p.priceOpt2, "price_old" to p.priceOld,
            "active" to p.active, "is_new" to p.isNew, "is_hit" to p.isHit, "description" to p.description,
            "images" to p.images.toList(), "image" to p.images.firstOrNull().orEmpty(), "sizes" to p.sizes.toList(),
            "stock" to d.totalStock(p.id),
            "stock_items" to items.map { (s, sh) ->
                mapOf("id" to s.id, "warehouse" to sh.warehouse, "floor_no" to sh.floor, "shelf_no" to sh.shelf,
                    "shelf_letter" to sh.letter, "row_no" to sh.row, "qty" to s.qty, "note" to s.note, "address" to sh.address)
            },
            "size_stock" to sizes.sortedWith(compareBy({ it.warehouse }, { p.sizes.indexOf(it.size) })).map {
                mapOf("warehouse" to it.warehouse, "warehouse_name" to StubData.WAREHOUSES[it.warehouse].orEmpty(),
                    "size" to it.size, "qty" to it.qty)
            },
            "warehouses" to StubData.WAREHOUSES.filterKeys { it in whCodes }.map { (code, name) -> mapOf("code" to code, "name" to name) },
        )
    }

    private fun productGet(c: Call): Reply {
        val sku = c.str("sku")
        val p = if (sku.isNotEmpty()) d.products.firstOrNull { it.sku.equals(sku, true) || it.sku1c.equals(sku, true) }
        else d.product(c.int("id"))
        return p?.let { ok("product" to productJson(it)) } ?: fail("Товар не найден", 404)
    }

    private fun productsList(c: Call): Reply {
        val q = c.str("q")
        val page = (c.int("page") ?: 1).coerceAtLeast(1)
        val perPage = (c.int("per_page") ?: 50).coerceIn(1, 200)
        val list = d.products.filter {
            q.isEmpty() || it.name.contains(q, true) || it.sku.contains(q, true) || it.sku1c.contains(q, true) || "${it.id}" == q
        }
        return ok("items" to list.drop((page - 1) * perPage).take(perPage).map(::productJson),
            "total" to list.size, "page" to page, "per_page" to perPage)
    }

    private fun setStock(c: Call): Reply = withProduct(c, "id") { p ->
        val wh = StubData.warehouseCode(c.str("warehouse")) ?: return fail("Неизвестный склад")
        setShelfQty(p, wh, c.str("floor_no"), c.str("shelf_no"), c.str("shelf_letter"), c.str("row_no"), c.int("qty"))
    }

    private fun setSizeStock(c: Call): Reply = withProduct(c, "id") { p ->
        val wh = StubData.warehouseCode(c.str("warehouse")) ?: return fail("Неизвестный склад")
        val size = c.str("size")
        val qty = c.int("qty")
        if (size !in p.sizes) return fail("У товара нет размера «$size»")
        if (qty == null || qty < 0) return fail("Неверное количество")
        d.sizeStock.removeAll { it.productId == p.id && it.warehouse == wh && it.size == size }
        if (qty > 0) d.sizeStock += SSizeStock(p.id, wh, size, qty)
        ok()
    }

    // ---- shelves ----
    private class Place(val wh: String, val fl: String, val sh: String, val lt: String, val rw: String)

    /** The shelf address from the wh/fl/sh/lt/rw parameters, or null for an unknown warehouse. */
    private fun place(c: Call): Place? =
        StubData.warehouseCode(c.str("wh"))?.let { Place(it, c.str("fl"), c.str("sh"), c.str("lt").uppercase(), c.str("rw")) }

    private fun findShelf(wh: String, fl: String, sh: String, lt: String, rw: String) =
        d.shelves.firstOrNull { it.matches(wh, fl, sh, lt, rw) }

    /** Sets a product's quantity on an address (creating the shelf if needed); 0 takes it off the shelf. */
    private fun setShelfQty(p: SProduct, wh: String, fl: String, sh: String, lt: String, rw: String, qty: Int?): Reply {
        if (qty == null || qty < 0) return fail("Неверное количество")
        val shelf = findShelf(wh, fl, sh, lt, rw)
            ?: SShelf(d.nextId("shelf"), wh, fl, sh, lt.uppercase(), rw).also { d.shelves += it }
        val entry = d.stock.firstOrNull { it.productId == p.id && it.shelfId == shelf.id }
        when {
            qty == 0 -> entry?.let { d.stock.remove(it) }
            entry != null -> entry.qty = qty
            else -> d.stock += SStock(d.nextId("stock"), p.id, shelf.id, qty)
        }
        return ok("address" to shelf.address, "stock" to d.totalStock(p.id))
    }

    private fun placeOnShelf(c: Call, p: SProduct, qty: Int?): Reply {
        val at = place(c) ?: return fail("Неизвестный склад")
        return setShelfQty(p, at.wh, at.fl, at.sh, at.lt, at.rw, qty)
    }

    private fun removeFromShelf(c: Call, p: SProduct): Reply {
        val at = place(c) ?: return fail("Неизвестный склад")
        val shelf = findShelf(at.wh, at.fl, at.sh, at.lt, at.rw) ?: return fail("Полка не найдена", 404)
        if (!d.stock.removeAll { it.productId == p.id && it.shelfId == shelf.id }) return fail("Этого товара нет на полке")
        return ok()
    }

    private fun shelfGet(c: Call): Reply {
        val at = place(c) ?: return fail("Неизвестный склад")
        val shelf = findShelf(at.wh, at.fl, at.sh, at.lt, at.rw) ?: return fail("Полка не найдена", 404)
        val items = d.stock.filter { it.shelfId == shelf.id }.mapNotNull { s ->
            d.product(s.productId)?.let { mapOf("product_id" to it.id, "name" to it.name, "sku" to it.sku, "qty" to s.qty) }
        }
        return ok("address" to shelf.address, "items" to items)
    }

    private fun shelfList(c: Call): Reply {
        val wh = c.str("wh")
        val order = StubData.WAREHOUSES.keys.toList()
        val list = d.shelves.filter { wh.isEmpty() || it.warehouse.equals(wh, true) }
            .sortedWith(compareBy({ order.indexOf(it.warehouse) }, { it.address }))
        return ok("shelves" to list.map { sh ->
            val here = d.stock.filter { it.shelfId == sh.id && it.qty > 0 }
            mapOf("id" to sh.id, "warehouse" to sh.warehouse, "warehouse_name" to StubData.WAREHOUSES[sh.warehouse].orEmpty(),
                "floor_no" to sh.floor, "shelf_no" to sh.shelf, "shelf_letter" to sh.letter, "row_no" to sh.row,
                "address" to sh.address, "product_count" to here.size, "total_qty" to here.sumOf { it.qty })
        })
    }

    private fun shelfCreate(c: Call): Reply {
        val at = place(c) ?: return fail(if (c.str("wh").isEmpty()) "Укажите склад" else "Неизвестный склад")
        if (findShelf(at.wh, at.fl, at.sh, at.lt, at.rw) != null) return fail("Такая полка уже существует")
        val shelf = SShelf(d.nextId("shelf"), at.wh, at.fl, at.sh, at.lt, at.rw)
        d.shelves += shelf
        return ok("id" to shelf.id, "address" to shelf.address)
    }

    private fun shelfDelete(c: Call): Reply {
        val shelf = d.shelf(c.int("id") ?: 0) ?: return fail("Полка не найдена", 404)
        if (d.stock.any { it.shelfId == shelf.id && it.qty > 0 }) return fail("На полке есть товары — сначала уберите их")
        d.stock.removeAll { it.shelfId == shelf.id }
        d.shelves.remove(shelf)
        return ok()
    }

    // ---- orders ----
    private fun orderJson(o: SOrder) = mapOf(
        "id" to o.id, "status" to o.status, "client_name" to o.clientName, "client_phone" to o.clientPhone,
        "client_email" to o.clientEmail, "address" to listOf(o.deliveryCity, o.deliveryAddr).filter { it.isNotBlank() }.joinToString(", "),
        "comment" to o.comment, "total" to o.total, "created_at" to o.createdAt.format(StubData.DATE), "assembly_location" to o.location,
    )

    private fun ordersList(c: Call, me: SStaffUser): Reply {
        val isAdmin = me.role in ADMINS
        val location = if (isAdmin) c.str("location") else me.workLocation
        val status = c.str("status")
        val page = (c.int("page") ?: 1).coerceAtLeast(1)
        val list = d.orders.filter { (status.isEmpty() || it.status == status) && (location.isEmpty() || it.location == location) }
            .sortedByDescending { it.id }
        return ok("items" to list.drop((page - 1) * ORDERS_PER_PAGE).take(ORDERS_PER_PAGE).map(::orderJson),
            "total" to list.size, "page" to page, "per_page" to ORDERS_PER_PAGE,
            "is_admin" to isAdmin, "my_location" to me.workLocation, "applied_location" to location)
    }

    private fun orderGet(c: Call): Reply = withOrder(c) { o ->
        ok("order" to orderJson(o), "items" to o.lines.map { l ->
            val p = d.product(l.productId)
            val addresses = d.stockOf(l.productId).filter { it.qty > 0 }.mapNotNull { s ->
                d.shelf(s.shelfId)?.let {
                    mapOf("warehouse" to it.warehouse, "warehouse_name" to StubData.WAREHOUSES[it.warehouse].orEmpty(),
                        "address" to it.address, "qty" to s.qty)
                }
            }
            mapOf("id" to l.id, "order_id" to o.id, "product_id" to l.productId, "product_name" to l.name, "sku" to l.sku,
                "size" to l.size, "color" to l.color, "qty" to l.qty, "price" to l.price,
                "image" to p?.images?.firstOrNull().orEmpty(), "addresses" to addresses)
        })
    }
}
