/*
 * Checks the public IP lookup run by InstalledAppsLoader, with every http and https request sent
 * to a LookupServer on loopback. Each test names the hosts that should fail through down, and the
 * stream handler reads that set on the IO thread. The expected answers show the address services
 * being tried in turn and the country services acting as fallbacks, with null when no address is
 * found.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.IOException
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

class PublicIpTest {
    /**
     * The loader instance is run as a suspend block; the cast is unchecked, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    private fun lookUp(vararg unreachable: String): Any? = runBlocking {
        down = setOf(*unreachable)
        withContext(Dispatchers.IO, InstalledAppsLoader(null, null, 3) as suspend CoroutineScope.() -> Any?)
    }

    @Test
    fun anUnreachableServiceLeadsToTheNextAndACountryGivesItsFlag() {
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA DE 127.0.0.1", lookUp("api.ipify.org"))
    }

    @Test
    fun theSecondCountryServiceIsAskedWhenTheFirstFails() {
        // With ipwho.is down, the country comes from ip-api.com, whose reply uses the key
        // countryCode.
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA DE 127.0.0.1", lookUp("ipwho.is"))
    }

    @Test
    fun withoutACountryTheAddressStandsAlone() {
        assertEquals("127.0.0.1", lookUp("ipwho.is", "ip-api.com"))
    }

    @Test
    fun withoutAnAddressThereIsNoAnswer() {
        assertNull(lookUp("api.ipify.org", "ipv4.icanhazip.com", "v4.ident.me", "checkip.amazonaws.com"))
    }

    companion object {
        @Volatile
        private var down = emptySet<String>()

        // The host's part: the program's own fixed URLs reach the lookup stand-in on loopback.
        init {
            val server = URL(LookupServer(mapOf("127.0.0.1" to "DE")).address)
            // The factory can be installed only once per JVM, so it sits in the companion's
            // one-time init.
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "http" && protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(url: URL): URLConnection {
                        if (url.host in down) {
                            throw IOException("${url.host} is unreachable")
                        }
                        // A URL made from the server's keeps the JDK's own http handler.
                        return URL(server, "/${url.host}${url.file}").openConnection()
                    }
                }
            }
        }
    }
}
