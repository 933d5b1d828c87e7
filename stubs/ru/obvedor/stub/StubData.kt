// A stand-in for the shop server (not the real server): the in-memory data of the test stub.
package ru.obvedor.stub

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class SCategory(var id: Int, var name: String, var slug: String)

class SVariant(var id: Int, var color: String, var colorHex: String, var colorPhoto: String?, var size: String, var price: Double? = null)

class SProduct(
    var id: Int, var categoryId: Int, var name: String, var sku: String, var sku1c: String,
    var price: Double, var priceOld: Double, var priceOpt1: Double, var priceOpt2: Double,
    var isHit: Boolean, var isNew: Boolean, var active: Boolean,
    var rating: Double, var ratingCount: Int,
    var description: String, var composition: String,
    val images: MutableList<String> = mutableListOf(),
    val sizes: MutableList<String> = mutableListOf(),
    val variants: MutableList<SVariant> = mutableListOf(),
)

/** A shelf address: warehouse code, floor, shelf (rack), letter/lot, row. */
class SShelf(var id: Int, var warehouse: String, var floor: String, var shelf: String, var letter: String, var row: String) {
    val address: String get() = StubData.address(warehouse, floor, shelf, letter, row)
    fun matches(wh: String, fl: String, sh: String, lt: String, rw: String) =
        warehouse.equals(wh, true) && floor == fl && shelf == sh && letter.equals(lt, true) && row == rw
}

/** Quantity of one product lying on one shelf. */
class SStock(var id: Int, var productId: Int, var shelfId: Int, var qty: Int, var note: String = "")

/** Quantity of one product size in one warehouse. */
class SSizeStock(var productId: Int, var warehouse: String, var size: String, var qty: Int)

class SOrderLine(var id: Int, var productId: Int, var name: String, var sku: String, var size: String, var color: String, var qty: Int, var price: Double)

class SOrder(
    var id: Int, var userId: Int?, var status: String, var location: String, var createdAt: LocalDateTime,
    var clientName: String, var clientPhone: String, var clientEmail: String,
    var shippingMethod: String, var deliveryCity: String, var deliveryAddr: String, var paymentMethod: String,
    var comment: String, var shippingCost: Double,
    val lines: MutableList<SOrderLine> = mutableListOf(),
    var passportSeries: String = "", var passportIssuedBy: String = "", var passportIssuedAt: String = "",
    var birthDate: String = "", var consent: Boolean = true,
    var trackingNumber: String? = null, var trackingCarrier: String? = null, var trackingUrl: String? = null,
) {
    val itemsTotal: Double get() = lines.sumOf { it.price * it.qty }
    val total: Double get() = itemsTotal + shippingCost
}

class SShopUser(
    var id: Int, var login: String, var password: String, var name: String, var email: String, var phone: String,
    var company: String = "", var address: String = "", var role: String = "customer",
    /** Login of the staff account this customer may open the staff panel with (null: no access). */
    var staffLogin: String? = null, var staffCity: String = "",
)

class SStaffUser(var id: Int, var login: String, var password: String, var name: String, var email: String, var role: String, var workLocation: String)

class SChat(var id: Int, var userId: Int, var authorName: String, var authorRole: String, var body: String, var createdAt: LocalDateTime)

class SBanner(var id: Int, var title: String, var subtitle: String, var link: String?, var productId: Int?, var image: String)

class SPromotion(var id: Int, var revision: Int, var title: String, var message: String, var text: String?, var image: String?, var link: String?, var active: Boolean = true)

class StubData {
    var baseUrl = "http://127.0.0.1/"
    var season = "classic"
    var logo: String? = null
    var animations = true

    val categories = mutableListOf<SCategory>()
    val products = mutableListOf<SProduct>()
    val shelves = mutableListOf<SShelf>()
    val stock = mutableListOf<SStock>()
    val sizeStock = mutableListOf<SSizeStock>()
    val banners = mutableListOf<SBanner>()
    val promotions = mutableListOf<SPromotion>()
    val shopUsers = mutableListOf<SShopUser>()
    val staffUsers = mutableListOf<SStaffUser>()
    val orders = mutableListOf<SOrder>()
    val chat = mutableListOf<SChat>()
    /** Shop user id -> favourite product ids, in the order they were added. */
    val favorites = mutableMapOf<Int, MutableSet<Int>>()
    /** Shop session id (PHPSESSID cookie) -> shop user id. */
    val shopSessions = mutableMapOf<String, Int>()
    /** Staff token -> staff user id. */
    val staffTokens = mutableMapOf<String, Int>()
    /** Last id handed out per kind ("order", "line", "shelf", "stock", "chat", "user", ...). */
    val seq = mutableMapOf<String, Int>()

    fun nextId(kind: String): Int = ((seq[kind] ?: 0) + 1).also { seq[kind] = it }

    fun product(id: Int?) = products.firstOrNull { it.id == id }
    fun category(id: Int) = categories.firstOrNull { it.id == id }
    fun shelf(id: Int) = shelves.firstOrNull { it.id == id }
    fun order(id: Int?) = orders.firstOrNull { it.id == id }
    fun stockOf(productId: Int) = stock.filter { it.productId == productId }
    /** Total quantity of a product over all shelves. */
    fun totalStock(productId: Int) = stockOf(productId).sumOf { it.qty }
    /** A size's quantity over all warehouses. */
    fun sizeQty(productId: Int, size: String) = sizeStock.filter { it.productId == productId && it.size == size }.sumOf { it.qty }

    fun clear() {
        listOf(categories, products, shelves, stock, sizeStock, banners, promotions, shopUsers, staffUsers, orders, chat).forEach { it.clear() }
        favorites.clear(); shopSessions.clear(); staffTokens.clear(); seq.clear()
    }

    /** Clears everything and builds the initial data; image and link URLs point at [base]. */
    fun seed(base: String) {
        clear()
        baseUrl = base; season = "classic"; logo = base + "img/logo.png"; animations = true
        listOf("Свитеры" to "sweaters", "Кардиганы" to "cardigans", "Платья" to "dresses", "Аксессуары" to "accessories")
            .forEach { (n, s) -> categories += SCategory(nextId("category"), n, s) }

        val std = listOf("42", "44", "46", "48", "50")
        val cream = "Молочный" to "#F3EAD3"; val grey = "Серый" to "#8E8E8E"; val wine = "Бордо" to "#7B1E2B"
        val navy = "Тёмно-синий" to "#1F2A44"; val mustard = "Горчичный" to "#D4A017"
        fun p(cat: Int, name: String, price: Double, old: Double, hit: Boolean, new: Boolean, rating: Double, rc: Int,
              sizes: List<String>, colors: List<Pair<String, String>>, comp: String, active: Boolean = true) {
            val id = nextId("product")
            val pr = SProduct(id, cat, name, "KN-%03d".format(id * 10), "00-%05d".format(id), price, old,
                Math.round(price * 0.8).toDouble(), Math.round(price * 0.7).toDouble(), hit, new, active, rating, rc,
                "$name. Мягкая вязка, удобная посадка.", comp)
            repeat(if (id % 2 == 0) 2 else 3) { pr.images += base + "img/p${id}_${it + 1}.jpg" }
            pr.sizes += sizes
            colors.forEachIndexed { ci, (cn, hex) ->
                (sizes.ifEmpty { listOf("") }).forEach { s ->
                    pr.variants += SVariant(nextId("variant"), cn, hex, base + "img/p${id}_c${ci + 1}.jpg", s,
                        if (s == "50") price + 300 else null)
                }
            }
            products += pr
        }
        p(1, "Свитер «Косы»", 4500.0, 5200.0, true, false, 4.8, 37, std, listOf(cream, grey), "Шерсть 50%, акрил 50%")
        p(1, "Джемпер оверсайз", 3900.0, 0.0, false, true, 4.5, 12, std.take(4), listOf(wine, navy), "Хлопок 70%, акрил 30%")
        p(1, "Водолазка базовая", 2200.0, 2600.0, true, true, 4.9, 58, std, listOf(cream, grey, navy), "Вискоза 80%, эластан 20%")
        p(2, "Кардиган на пуговицах", 5600.0, 0.0, false, false, 4.3, 9, std.drop(1), listOf(mustard, grey), "Шерсть 30%, акрил 70%")
        p(2, "Кардиган удлинённый", 6400.0, 7500.0, true, false, 4.7, 21, std, listOf(cream), "Мохер 20%, акрил 80%")
        p(3, "Платье-свитер", 5900.0, 0.0, false, true, 4.6, 15, std.take(3), listOf(wine, navy), "Шерсть 40%, вискоза 60%")
        p(3, "Платье миди в рубчик", 4800.0, 5400.0, false, false, 4.2, 6, std, listOf(grey), "Хлопок 60%, полиэстер 40%")
        p(4, "Шапка бини", 1200.0, 0.0, true, false, 4.9, 74, emptyList(), listOf(wine, grey, mustard), "Акрил 100%")
        p(4, "Шарф объёмный", 1800.0, 2100.0, false, true, 4.4, 11, emptyList(), listOf(cream, navy), "Шерсть 30%, акрил 70%")
        p(4, "Снуд ажурный (снят с продажи)", 1500.0, 0.0, false, false, 4.0, 3, emptyList(), listOf(grey), "Акрил 100%", active = false)

        // Shelves and what lies on them.
        fun mkShelf(wh: String, fl: String, sh: String, lt: String, rw: String) =
            SShelf(nextId("shelf"), wh, fl, sh, lt, rw).also { shelves += it }
        val k1 = mkShelf("K", "1", "1", "A", "1"); val k2 = mkShelf("K", "1", "2", "B", "3"); val k3 = mkShelf("K", "2", "5", "C", "2")
        val s1 = mkShelf("SH", "1", "3", "A", "2"); val r1 = mkShelf("Rio", "1", "1", "A", "1"); mkShelf("Rio", "1", "2", "B", "1")
        fun put(pid: Int, sh: SShelf, qty: Int) { stock += SStock(nextId("stock"), pid, sh.id, qty) }
        put(1, k1, 12); put(1, r1, 4); put(2, k1, 8); put(3, k2, 20); put(3, s1, 6); put(4, k2, 2)
        put(5, k3, 7); put(6, s1, 5); put(6, r1, 2); put(8, k3, 30); put(9, r1, 3); put(10, k3, 1)
        // Size stock per warehouse: spread each sized product's shelf quantity over its sizes.
        for (pr in products) for (wh in listOf("K", "SH", "Rio")) {
            val q = stock.filter { it.productId == pr.id && shelf(it.shelfId)?.warehouse == wh }.sumOf { it.qty }
            if (q == 0 || pr.sizes.isEmpty()) continue
            pr.sizes.forEachIndexed { i, s ->
                val part = q / pr.sizes.size + if (i < q % pr.sizes.size) 1 else 0
                if (part > 0) sizeStock += SSizeStock(pr.id, wh, s, part)
            }
        }

        banners += SBanner(nextId("banner"), "Новая коллекция", "Тёплые свитеры уже в продаже", null, 1, base + "img/banner1.jpg")
        banners += SBanner(nextId("banner"), "Распродажа", "Скидки до 30%", "/sale", null, base + "img/banner2.jpg")
        promotions += SPromotion(nextId("promotion"), 1, "Скидка 20% на кардиганы", "Только до конца недели — кардиганы со скидкой 20%",
            "Скидка применяется автоматически в корзине.", base + "img/promo1.jpg", base + "promo/cardigans")
        promotions += SPromotion(nextId("promotion"), 2, "Бесплатная доставка", "Доставим бесплатно заказы от 5000 ₽",
            null, null, null)

        staffUsers += SStaffUser(nextId("staff"), "admin", "admin123", "Администратор", "admin@shop.example", "admin", "")
        staffUsers += SStaffUser(nextId("staff"), "manager", "manager123", "Мария Менеджер", "manager@shop.example", "manager", "warehouse")
        val client = SShopUser(nextId("user"), "client", "client123", "Иван Покупатель", "client@example.com", "+79001112233",
            address = "г. Иваново, ул. Ленина, 1")
        val shopAdmin = SShopUser(nextId("user"), "shopadmin", "admin123", "Анна Админ", "shopadmin@example.com", "+79004445566",
            company = "ООО «Пример»", role = "admin", staffLogin = "admin", staffCity = "Кохма")
        shopUsers += client; shopUsers += shopAdmin
        favorites[client.id] = linkedSetOf(1, 3)

        val now = LocalDateTime.now().withNano(0)
        fun order(user: SShopUser?, status: String, loc: String, daysAgo: Long, ship: String, lines: List<Triple<Int, String, Int>>,
                  track: String? = null): SOrder {
            val o = SOrder(nextId("order"), user?.id, status, loc, now.minusDays(daysAgo).minusHours(daysAgo % 5),
                user?.name ?: "Пётр Гость", user?.phone ?: "+79007778899", user?.email ?: "guest@example.com",
                ship, if (ship == "pickup") "" else "Иваново", if (ship == "pickup") "" else "ул. Ленина, 1",
                if (daysAgo % 2 == 0L) "card" else "bank", "", if (ship == "pickup") 0.0 else 350.0)
            for ((pid, size, qty) in lines) {
                val pr = product(pid)!!
                val v = pr.variants.firstOrNull { it.size == size }
                o.lines += SOrderLine(nextId("line"), pid, pr.name, pr.sku, size, v?.color ?: "", qty, v?.price ?: pr.price)
            }
            if (track != null) {
                o.trackingNumber = track
                o.trackingCarrier = if (ship == "pochta") "Почта России" else "СДЭК"
                o.trackingUrl = (if (ship == "pochta") "https://pochta.example/tracking/" else "https://cdek.example/track/") + track
            }
            orders += o
            return o
        }
        order(client, "delivered", "warehouse", 20, "cdek", listOf(Triple(1, "46", 1), Triple(8, "", 2)), "1100223344")
        order(client, "shipped", "rio", 5, "pochta", listOf(Triple(3, "44", 2)), "RA123456789RU")
        order(client, "new", "", 1, "cdek", listOf(Triple(5, "48", 1), Triple(9, "", 1)))
        order(null, "confirmed", "warehouse", 2, "pickup", listOf(Triple(4, "46", 1)))
        order(shopAdmin, "in_work", "rio", 0, "cdek", listOf(Triple(6, "44", 1), Triple(1, "50", 1)))
        order(null, "cancelled", "", 40, "pochta", listOf(Triple(2, "42", 3)))

        val admin = staffUsers[0]; val manager = staffUsers[1]
        chat += SChat(nextId("chat"), admin.id, admin.name, admin.role, "Доброе утро! Заказ №5 соберите сегодня.", now.minusHours(3))
        chat += SChat(nextId("chat"), manager.id, manager.name, manager.role, "Принято, соберём до обеда.", now.minusHours(2))
    }

    companion object {
        val WAREHOUSES = linkedMapOf("K" to "Главный склад", "SH" to "Шуйский", "Rio" to "РИО")
        val ORDER_STATUSES = listOf("new", "confirmed", "in_work", "shipped", "delivered", "cancelled")
        val ORDER_LOCATIONS = listOf("", "warehouse", "rio")
        val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        /** "wh-fl-sh-lt-rw" from the non-blank parts, the letter upper-cased, e.g. "K-1-2-B-3". */
        fun address(wh: String, fl: String, sh: String, lt: String, rw: String) =
            listOf(wh, fl, sh, lt.uppercase(), rw).filter { it.isNotBlank() }.joinToString("-")

        fun warehouseCode(code: String) = WAREHOUSES.keys.firstOrNull { it.equals(code.trim(), true) }
    }
}
