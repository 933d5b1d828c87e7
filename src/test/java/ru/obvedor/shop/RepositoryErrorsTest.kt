/*
 * Checks how Repository turns failures into ApiResult.Err. A JDK HttpServer on a free local port
 * answers with whatever status and body the reply variable holds at that moment. A 403 with a JSON
 * error gives that text and the code. A 502 with HTML gives a generic message carrying the code. A
 * port with no listener gives the no-connection message and no code.
 */
package ru.obvedor.shop

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.obvedor.shop.data.Api
import ru.obvedor.shop.data.ApiResult
import ru.obvedor.shop.data.Repository

/** Repository.call's error mapping: HTTP error with and without a JSON error, and no connection. */
class RepositoryErrorsTest {
    private fun repo(port: Int) = Repository(Retrofit.Builder().baseUrl("http://127.0.0.1:$port/")
        .addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java))

    @Test fun httpErrorsAndNoConnectionBecomeMessages() = runBlocking {
        // The handler reads reply on every request, so reassigning it changes the next answer
        // without restarting the server.
        var reply = 403 to """{"success":false,"error":"Доступ запрещён"}"""
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val bytes = reply.second.toByteArray()
            ex.sendResponseHeaders(reply.first, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val r = repo(server.address.port)
            assertEquals(ApiResult.Err("Доступ запрещён", 403), r.me())
            reply = 502 to "<html>Bad Gateway</html>"
            assertEquals(ApiResult.Err("Ошибка сервера (502)", 502), r.me())
        } finally { server.stop(0) }

        // The socket binds a free port and is closed by use, leaving a port that most likely has
        // no listener, so the connection is refused.
        val closed = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        assertEquals(ApiResult.Err("Нет соединения с интернетом. Проверьте подключение."), repo(closed).me())
    }
}
