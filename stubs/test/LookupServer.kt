// Stand-in for the public IP and country lookup services, servers that can't be had here: a local
// HTTP server on loopback. A request for a service's root ("/<host>") answers the requester's
// address; one whose path ends in an address answers that address's country from the table it is
// given, under the key that service uses.
package unnamed

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class LookupServer(countries: Map<String, String>) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val address: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val parts = exchange.requestURI.path.trim('/').split('/')
            val body = if (parts.size == 1) {
                exchange.remoteAddress.address.hostAddress
            } else {
                val key = if (parts[0] == "ip-api.com") "countryCode" else "country_code"
                """{"$key":"${countries[parts.last()] ?: ""}"}"""
            }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }
}
