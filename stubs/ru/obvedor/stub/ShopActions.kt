// A stand-in for the shop server (not the real server): the customer actions of api.php and
// api/mobile.php. Ids, prices and flags go out as strings, as the shop app's Gson classes read them.
package ru.obvedor.stub

import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.util.UUID

/**
 * Routes each customer request by its action name to a handler that reads parameters from the Call
 * and reads or changes the shared ShopStub.data, then wraps the result with ok or fail. Failures
 * carry success false, an error text and status 200 unless a code is passed: 400 for an unknown
 * action, 401 when no session matches, and 404 for a missing product or order. A login or register
 * drops any old PHPSESSID session, stores a new random id mapped to the user id, and sets it as a
 * cookie; logout removes the session. Catalogue, search and favourite lists only show active
 * products. createOrder checks the body fields in a fixed order and stops at the first failure. It
 * then prices each line from the variant that matches its size and colour, or from the product
 * when no variant matches.
 */
internal object ShopActions {
    private const val SESSION_COOKIE = "PHPSESSID"
    private val d get() = ShopStub.data

    fun api(c: Call): Reply = when (c.action) {
        "get_products" -> products(c)
        "get_categories" -> ok("categories" to d.categories.map { mapOf("id" to "${it.id}", "name" to it.name, "slug" to it.slug) })
        "get_product" -> product(c)
        "get_banners" -> ok("banners" to d.banners.map {
            mapOf("id" to "${it.id}", "title" to it.title, "subtitle" to it.subtitle, "link" to it.link,
                "product_id" to it.productId?.toString(), "image" to it.image)
        })
        "search" -> search(c)
        "get_variants" -> variants(c)
        "login" -> login(c)
        "register" -> register(c)
        "logout" -> logout(c)
        "me" -> me(c)
        "update_profile" -> updateProfile(c)
        "favorite_list" -> favoriteList(c)
        "favorite_toggle" -> favoriteToggle(c)
        "create_order" -> createOrder(c)
        "my_orders" -> myOrders(c)
        "my_order" -> myOrder(c)
        else -> fail("Неизвестное действие", 400)
    }

    fun mobile(c: Call): Reply = when (c.action) {
        "config" -> ok("season" to d.season, "logo" to d.logo, "animations" to d.animations)
        "promotions" -> ok("items" to d.promotions.filter { it.active }.map {
            mapOf("id" to "${it.id}", "revision" to it.revision, "title" to it.title, "message" to it.message,
                "text" to it.text, "image" to it.image, "link" to it.link)
        })
        else -> fail("Неизвестное действие", 400)
    }

    // ---- replies ----
    private fun ok(vararg pairs: Pair<String, Any?>) = Reply(200, linkedMapOf<String, Any?>("success" to true).apply { putAll(pairs) })
    private fun fail(error: String, code: Int = 200) = Reply(code, linkedMapOf("success" to false, "error" to error))
    private fun unauthorized() = fail("Требуется авторизация", 401)

    // ---- catalogue ----
    private fun visible() = d.products.filter { it.active }

    private fun productJson(p: SProduct) = linkedMapOf<String, Any?>(
        "id" to "${p.id}", "name" to p.name, "sku" to p.sku, "price" to money(p.price),
        "price_old" to p.priceOld.takeIf { it > 0 }?.let(::money),
        "price_opt1" to money(p.priceOpt1), "price_opt2" to money(p.priceOpt2),
        "image" to p.images.firstOrNull(), "url" to d.baseUrl + "product/${p.id}", "category" to "${p.categoryId}",
        "is_new" to if (p.isNew) "1" else "0", "is_hit" to if (p.isHit) "1" else "0",
        "stock" to "${d.totalStock(p.id)}", "rating" to "${p.rating}", "rating_count" to "${p.ratingCount}",
        "sizes" to p.sizes.toList(),
    )

    private fun variantJson(p: SProduct, v: SVariant) = mapOf(
        "id" to "${v.id}", "color" to v.color, "color_hex" to v.colorHex, "color_photo_url" to v.colorPhoto, "size" to v.size,
        "stock" to "${if (v.size.isBlank()) d.totalStock(p.id) else d.sizeQty(p.id, v.size)}",
        "price" to money(v.price ?: p.price),
    )

    private fun page(list: List<SProduct>, limit: Int, offset: Int) =
        ok("products" to list.drop(offset).take(limit).map(::productJson), "count" to list.size)

    private fun products(c: Call): Reply {
        var list = visible()
        val cat = c.str("category")
        if (cat.isNotEmpty()) {
            val found = d.categories.firstOrNull { "${it.id}" == cat || it.slug.equals(cat, true) || it.name.equals(cat, true) }
            list = list.filter { it.categoryId == found?.id }
        }
        if (c.flag("hit")) list = list.filter { it.isHit }
        if (c.flag("new")) list = list.filter { it.isNew }
        return page(list, (c.int("limit") ?: 24).coerceIn(1, 100), (c.int("offset") ?: 0).coerceAtLeast(0))
    }

    private fun search(c: Call): Reply {
        val q = c.str("q")
        val list = if (q.isEmpty()) emptyList() else visible().filter { it.name.contains(q, true) || it.sku.contains(q, true) }
        return page(list, (c.int("limit") ?: 30).coerceIn(1, 100), 0)
    }

    private fun product(c: Call): Reply {
        val p = visible().firstOrNull { it.id == c.int("id") } ?: return fail("Товар не найден", 404)
        val json = productJson(p)
        json["description"] = p.description
        json["composition"] = p.composition
        json["images_url"] = p.images.toList()
        json["variants"] = p.variants.map { variantJson(p, it) }
        return ok("product" to json)
    }

    private fun variants(c: Call): Reply {
        val p = visible().firstOrNull { it.id == c.int("product_id") } ?: return fail("Товар не найден", 404)
        return ok("variants" to p.variants.map { variantJson(p, it) })
    }

    // ---- accounts ----
    private fun currentUser(c: Call): SShopUser? =
        c.cookie(SESSION_COOKIE)?.let { d.shopSessions[it] }?.let { id -> d.shopUsers.firstOrNull { it.id == id } }

    private fun userJson(u: SShopUser) = mapOf(
        "id" to "${u.id}", "login" to u.login, "name" to u.name, "email" to u.email, "phone" to u.phone,
        "company" to u.company, "address" to u.address, "role" to u.role,
    )

    private fun openSession(c: Call, u: SShopUser) {
        c.cookie(SESSION_COOKIE)?.let { d.shopSessions.remove(it) }
        val sid = UUID.randomUUID().toString().replace("-", "")
        d.shopSessions[sid] = u.id
        c.setCookies += "$SESSION_COOKIE=$sid; Path=/; HttpOnly"
    }

    private fun login(c: Call): Reply {
        val login = c.str("login"); val password = c.param("password").orEmpty()
        if (login.isEmpty() || password.isEmpty()) return fail("Введите логин и пароль")
        val u = d.shopUsers.firstOrNull { it.login.equals(login, true) || it.email.equals(login, true) }
        if (u == null || u.password != password) return fail("Неверный логин или пароль")
        openSession(c, u)
        return ok("user" to userJson(u), "message" to "Вход выполнен")
    }

    private fun register(c: Call): Reply {
        val login = c.str("login"); val password = c.param("password").orEmpty(); val name = c.str("name")
        val email = c.str("email")
        if (login.isEmpty() || password.isEmpty() || name.isEmpty()) return fail("Заполните логин, пароль и имя")
        if (login.length < 3) return fail("Логин должен быть не короче 3 символов")
        if (password.length < 6) return fail("Пароль должен быть не короче 6 символов")
        if (email.isNotEmpty() && '@' !in email) return fail("Некорректный e-mail")
        if (d.shopUsers.any { it.login.equals(login, true) }) return fail("Пользователь с таким логином уже существует")
        if (email.isNotEmpty() && d.shopUsers.any { it.email.equals(email, true) }) return fail("Этот e-mail уже зарегистрирован")
        val u = SShopUser(d.nextId("user"), login, password, name, email, c.str("phone"), c.str("company"), c.str("address"))
        d.shopUsers += u
        openSession(c, u)
        return ok("user" to userJson(u), "message" to "Регистрация успешна")
    }

    private fun logout(c: Call): Reply {
        c.cookie(SESSION_COOKIE)?.let { d.shopSessions.remove(it) }
        c.setCookies += "$SESSION_COOKIE=deleted; Path=/; Max-Age=0"
        return ok("message" to "Вы вышли из аккаунта")
    }

    private fun me(c: Call): Reply {
        val u = currentUser(c) ?: return unauthorized()
        val staff = u.staffLogin?.let { l -> d.staffUsers.firstOrNull { it.login == l } }
        return ok("user" to userJson(u), "staff" to staff?.let {
            mapOf("url" to d.baseUrl, "login" to it.login, "password" to it.password, "city" to u.staffCity)
        })
    }

    private fun updateProfile(c: Call): Reply {
        val u = currentUser(c) ?: return unauthorized()
        if (c.has("name") && c.str("name").isEmpty()) return fail("Укажите имя")
        val email = c.str("email")
        if (email.isNotEmpty() && '@' !in email) return fail("Некорректный e-mail")
        if (email.isNotEmpty() && d.shopUsers.any { it !== u && it.email.equals(email, true) }) return fail("Этот e-mail уже зарегистрирован")
        if (c.has("name")) u.name = c.str("name")
        if (c.has("email")) u.email = email
        if (c.has("phone")) u.phone = c.str("phone")
        if (c.has("company")) u.company = c.str("company")
        if (c.has("address")) u.address = c.str("address")
        return ok("user" to userJson(u), "message" to "Профиль сохранён")
    }

    // ---- favourites ----
    private fun favoriteList(c: Call): Reply {
        val u = currentUser(c) ?: return unauthorized()
        val items = d.favorites[u.id].orEmpty().mapNotNull { id -> visible().firstOrNull { it.id == id } }
        return ok("items" to items.map(::productJson), "count" to items.size)
    }

    private fun favoriteToggle(c: Call): Reply {
        val u = currentUser(c) ?: return unauthorized()
        val p = d.product(c.int("product_id")) ?: return fail("Товар не найден", 404)
        val set = d.favorites.getOrPut(u.id) { linkedSetOf() }
        val favorited = if (p.id in set) { set.remove(p.id); false } else { set.add(p.id); true }
        return ok("favorited" to favorited, "count" to set.size)
    }

    // ---- orders ----
    private fun JsonObject.s(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()

    private fun createOrder(c: Call): Reply {
        val b = c.json ?: return fail("Пустой запрос")
        val shipping = b.s("shipping_method"); val payment = b.s("payment_method")
        when {
            b.s("client_name").isEmpty() || b.s("client_phone").isEmpty() -> return fail("Укажите ФИО и телефон")
            shipping !in setOf("cdek", "pochta", "pickup") -> return fail("Укажите способ доставки")
            shipping != "pickup" && (b.s("delivery_city").isEmpty() || b.s("delivery_addr").isEmpty()) ->
                return fail("Укажите город и адрес доставки")
            payment !in setOf("bank", "card") -> return fail("Укажите способ оплаты")
            b.s("passport_series").count { it.isDigit() } != 10 || b.s("passport_issued_by").isEmpty() ||
                b.s("passport_issued_at").isEmpty() || b.s("birth_date").isEmpty() -> return fail("Укажите паспортные данные и дату рождения")
            b.s("consent_pd").lowercase() !in setOf("true", "1") -> return fail("Нужно согласие на обработку персональных данных")
        }
        val items = b.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject }
        if (items.isNullOrEmpty()) return fail("Корзина пуста")
        val lines = mutableListOf<SOrderLine>()
        for (item in items) {
            val id = item.s("id").toIntLoose()
            val p = visible().firstOrNull { p -> p.id == id } ?: return fail("Товар #${item.s("id")} не найден")
            val qty = item.s("qty").toIntLoose() ?: 0
            if (qty < 1) return fail("Неверное количество товара «${p.name}»")
            val size = item.s("size"); val color = item.s("color")
            if (p.sizes.isNotEmpty() && size !in p.sizes) return fail("Выберите размер товара «${p.name}»")
            if (color.isNotEmpty() && p.variants.none { v -> v.color == color }) return fail("Цвет «$color» недоступен для «${p.name}»")
            val v = p.variants.firstOrNull { v -> v.size == size && (color.isEmpty() || v.color == color) }
            lines += SOrderLine(0, p.id, p.name, p.sku, size, color, qty, v?.price ?: p.price)
        }
        val o = SOrder(d.nextId("order"), currentUser(c)?.id, "new", "", LocalDateTime.now().withNano(0),
            b.s("client_name"), b.s("client_phone"), b.s("client_email"), shipping, b.s("delivery_city"), b.s("delivery_addr"),
            payment, b.s("comment"), (b.s("shipping_cost").toDoubleLoose() ?: 0.0).coerceAtLeast(0.0),
            passportSeries = b.s("passport_series").filter { it.isDigit() }, passportIssuedBy = b.s("passport_issued_by"),
            passportIssuedAt = b.s("passport_issued_at"), birthDate = b.s("birth_date"), consent = true)
        lines.forEach { it.id = d.nextId("line"); o.lines += it }
        d.orders += o
        return ok("order_id" to o.id, "total" to money(o.total),
            "pay_url" to if (payment == "card") d.baseUrl + "pay/${o.id}" else null)
    }

    private fun orderJson(o: SOrder) = mapOf(
        "id" to "${o.id}", "created_at" to o.createdAt.format(StubData.DATE), "status" to o.status,
        "total" to money(o.total), "items_total" to money(o.itemsTotal), "shipping_cost" to money(o.shippingCost),
        "client_name" to o.clientName, "shipping_method" to o.shippingMethod, "payment_method" to o.paymentMethod,
        "tracking_number" to o.trackingNumber, "tracking_carrier" to o.trackingCarrier, "tracking_url" to o.trackingUrl,
    )

    private fun myOrders(c: Call): Reply {
        val u = currentUser(c) ?: return unauthorized()
        return ok("orders" to d.orders.filter { it.userId == u.id }.sortedByDescending { it.id }.map(::orderJson))
    }

    private fun myOrder(c: Call): Reply {
        val u = currentUser(c) ?: return unauthorized()
        val o = d.order(c.int("id"))?.takeIf { it.userId == u.id } ?: return fail("Заказ не найден", 404)
        return ok("order" to orderJson(o), "items" to o.lines.map {
            mapOf("id" to "${it.id}", "name" to it.name, "sku" to it.sku, "price" to money(it.price), "qty" to "${it.qty}",
                "size" to it.size, "color" to it.color)
        })
    }
}
