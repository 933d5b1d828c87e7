// A stand-in for the shop server (not the real server): a small in-memory HTTP stub for tests and
// manual runs. It serves /api.php, /api/mobile.php and /api/staff.php on 127.0.0.1.
package ru.obvedor.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

object ShopStub {
    const val URL_PROPERTY = "shop.server.url"

    /** Every request handler runs while holding this lock; tests may hold it too while reading [data]. */
    val lock = Any()

    /** The in-memory data; the same instance for the whole JVM, re-seeded in place by [reset]. */
    val data = StubData()

    internal val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    @Volatile private var server: HttpServer? = null
    @Volatile private var base: String? = null

    /** Starts once per JVM on a free 127.0.0.1 port, sets "shop.server.url" and returns the base URL. */
    @Synchronized
    fun start(): String {
        base?.let { System.setProperty(URL_PROPERTY, it); return it }
        var failure: Throwable? = null
        // Created from a daemon thread so the server's own threads are daemons and never keep a JVM alive.
        val starter = Thread {
            try {
                val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
                s.executor = Executors.newFixedThreadPool(8) { r -> Thread(r, "shop-stub").apply { isDaemon = true } }
                s.createContext("/") { ex -> handle(ex) }
                s.start()
                server = s
            } catch (e: Throwable) {
                failure = e
            }
        }
        starter.isDaemon = true
        starter.start()
        starter.join()
        failure?.let { throw IllegalStateException("Shop stub failed to start", it) }
        val url = "http://127.0.0.1:${server!!.address.port}/"
        synchronized(lock) { data.seed(url) }
        base = url
        System.setProperty(URL_PROPERTY, url)
        return url
    }

    /** Re-seeds all data to the initial state and drops all sessions and tokens. */
    fun reset() {
        val url = start()
        synchronized(lock) { data.seed(url) }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println("Shop stub (a stand-in for the shop server) listening on ${start()}")
        CountDownLatch(1).await()
    }

    private fun handle(ex: HttpExchange) {
        var reply: Reply
        val call = Call(ex)
        try {
            call.read()
            reply = synchronized(lock) {
                when (ex.requestURI.path.trimEnd('/')) {
                    "/api.php" -> ShopActions.api(call)
                    "/api/mobile.php" -> ShopActions.mobile(call)
                    "/api/staff.php" -> StaffActions.handle(call)
                    else -> Reply(404, mapOf("success" to false, "ok" to false, "error" to "Не найдено"))
                }
            }
        } catch (e: Exception) {
            reply = Reply(500, mapOf("success" to false, "ok" to false, "error" to "Ошибка сервера: ${e.message}"))
        }
        try {
            val bytes = gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            call.setCookies.forEach { ex.responseHeaders.add("Set-Cookie", it) }
            ex.sendResponseHeaders(reply.code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        } finally {
            ex.close()
        }
    }
}

/** An HTTP reply: status code and a JSON body built from maps and lists. */
internal class Reply(val code: Int, val body: Map<String, Any?>)

/** One request: query string, form fields or JSON body, cookies and headers. */
internal class Call(val ex: HttpExchange) {
    var query: Map<String, String> = emptyMap()
    var form: Map<String, String> = emptyMap()
    var json: JsonObject? = null
    val setCookies = mutableListOf<String>()

    fun read() {
        query = parseForm(ex.requestURI.rawQuery)
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty().lowercase(Locale.ROOT)
        if (type.contains("x-www-form-urlencoded")) form = parseForm(text)
        else if (text.isNotBlank()) json = runCatching { JsonParser.parseString(text) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
    }

    val action: String get() = query["action"] ?: form["action"] ?: ""

    /** A parameter from the form body, the query string or the JSON body (in that order); JSON null reads as null. */
    fun param(name: String): String? = form[name] ?: query[name] ?: json?.get(name)?.takeIf { it.isJsonPrimitive }?.asString

    fun str(name: String): String = param(name)?.trim().orEmpty()
    fun int(name: String): Int? = param(name).toIntLoose()
    fun flag(name: String): Boolean = str(name).lowercase(Locale.ROOT) in setOf("1", "true", "on", "yes")
    fun has(name: String): Boolean = param(name) != null
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)

    fun cookie(name: String): String? = ex.requestHeaders["Cookie"].orEmpty()
        .flatMap { it.split(';') }.map { it.trim() }
        .firstOrNull { it.startsWith("$name=") }?.substringAfter('=')

    companion object {
        fun parseForm(raw: String?): Map<String, String> {
            if (raw.isNullOrEmpty()) return emptyMap()
            val out = LinkedHashMap<String, String>()
            for (pair in raw.split('&')) {
                if (pair.isEmpty()) continue
                val k = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
                out[k] = if ('=' in pair) URLDecoder.decode(pair.substringAfter('='), "UTF-8") else ""
            }
            return out
        }
    }
}

internal fun String?.toIntLoose(): Int? = this?.trim()?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }
internal fun String?.toDoubleLoose(): Double? = this?.trim()?.replace(',', '.')?.toDoubleOrNull()
internal fun money(d: Double): String = String.format(Locale.US, "%.2f", d)
