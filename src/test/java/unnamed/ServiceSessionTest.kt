/*
 * Exercises VpnServiceController against the real VpnService and ProxyService under Robolectric,
 * with ShadowVpnBuilder giving the VPN a pipe in place of a TUN. Both services come from
 * createServices and are reached through their binders. The controller is an object, so its
 * connection, start time and last error outlive a test unless the After step stops it. Start calls
 * return the start time, with 0 meaning nothing started, and bindings shows which service
 * connections the application still holds.
 */
package unnamed

import android.content.ComponentName
import android.content.Intent
import com.follow.clash.core.Core
import com.follow.clash.service.ProxyService
import com.follow.clash.service.ServiceBinder
import com.follow.clash.service.VpnService
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileInputStream

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class ServiceSessionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val services = createServices()
    private val vpn = binderOf(services.first)
    private val proxy = binderOf(services.second)
    /**
     * Collects the results that startService and stopService hand to their callbacks.
     */
    private val answers = mutableListOf<Boolean>()

    private fun binderOf(service: android.app.Service) = service.onBind(Intent(app, service.javaClass)) as ServiceBinder

    private fun start(vpnStart: Boolean) = onMain { VpnServiceController.startService2(StartParams(vpnStart)) }

    private fun bindings() = shadowOf(app).boundServiceConnections

    @After
    fun stopTheService() = onMain { VpnServiceController.stopService() }

    @Test
    fun startsTheVpnOnceAndRebindsForTheProxy() {
        val startTime = start(vpnStart = true)

        assertNotEquals(0L, startTime)
        assertTrue(onMain { VpnServiceController.isVpnRunning() })
        assertTrue(vpn.isStart())
        // A second VPN start returns the same start time rather than restarting.
        assertEquals(startTime, start(vpnStart = true))

        start(vpnStart = false)
        assertEquals(ProxyService::class.java.name, VpnServiceController.connection!!.intent.component!!.className)
        assertTrue(proxy.isStart())
        // Switching to the proxy leaves just the new connection bound, to ProxyService.
        assertEquals(listOf(VpnServiceController.connection), bindings())
    }

    @Test
    fun aStartWhoseBindingFailsLeavesNothingBound() {
        // Makes binding to VpnService fail, so each start below goes down its failure path.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, VpnService::class.java))

        assertEquals(0L, start(vpnStart = true))
        assertTrue(VpnServiceController.lastError.isNotEmpty())
        assertNull(VpnServiceController.connection)

        onMain { startService({ answers += it }, StartParams(vpnStart = true)) }
        assertEquals(listOf(false), answers)
        // The callback form answers false and copies the controller's error into
        // VpnController.errorMessage.
        assertEquals(VpnServiceController.lastError, VpnController.errorMessage)
        assertNull(VpnServiceController.connection)
        assertTrue(bindings().isEmpty())
    }

    @Test
    fun stopEndsTheServiceAndClosesItsTun() {
        start(vpnStart = true)
        val tun = FileInputStream(ShadowVpnBuilder.readEnd!!.fileDescriptor)

        onMain { stopService({ answers += it }, StartParams(vpnStart = true)) }

        assertEquals(listOf(true), answers)
        assertEquals(0L, VpnServiceController.lastStartTime)
        assertFalse(vpn.isStart())
        // A read of -1 is end-of-file on the pipe's read end, which shows that stopping closed the
        // TUN's write end.
        assertEquals(-1, tun.read())
        assertTrue(bindings().isEmpty())
    }

    @Test
    fun reattachesOnlyToARunningVpn() {
        assertEquals(0L, onMain { VpnServiceController.reattachVpn() })
        assertNull(VpnServiceController.connection)
        assertTrue(bindings().isEmpty())

        val startTime = start(vpnStart = true)
        assertEquals(startTime, onMain { VpnServiceController.reattachVpn() })
    }

    @Test
    fun aDisconnectEndsOnlyTheCurrentSession() {
        start(vpnStart = true)
        val replaced = VpnServiceController.connection!!
        val startTime = start(vpnStart = false)
        // A disconnect from the replaced VPN connection is ignored: the start time and the current
        // connection stay.
        onMain { replaced.onServiceDisconnected(replaced.intent.component!!) }
        assertEquals(startTime, VpnServiceController.lastStartTime)
        assertTrue(VpnServiceController.connection != null)

        val current = VpnServiceController.connection!!
        // Only the current connection's disconnect clears the session and posts the disconnect
        // event.
        onMain { current.onServiceDisconnected(current.intent.component!!) }
        assertEquals(0L, VpnServiceController.lastStartTime)
        assertNull(VpnServiceController.connection)
        assertTrue(bindings().isEmpty())
        assertEquals("代理已断开", GlobalFlows.events.value)
    }

    @Test
    fun waitingForTheSessionEndsOnceItIsConnected() {
        val intent = Helpers.serviceIntent(ProxyService::class)
        val session = BindingSession(intent) {}

        val remote = onMain {
            val waiting = async { ServiceLoginCoroutine(session, 1).invoke(null) }
            // The yield lets the waiting coroutine run until it suspends on the unconnected
            // session.
            yield()
            assertFalse(waiting.isCompleted)
            // Delivering the proxy binder resumes the wait, which returns that binder.
            session.onServiceConnected(intent.component!!, proxy)
            waiting.await()
        }

        assertSame(proxy, remote)
    }

    @Test
    fun coreCommandsAndQueriesReachTheCore() {
        // The Core stub keeps each command's data under its method, so mode reads back as rule.
        assertTrue(VpnServiceController.runCore(CoreAction("mode", "rule")).isSuccess)
        assertEquals("rule", Core.state["mode"])

        val dir = File(app.filesDir, "profiles").apply { mkdirs() }
        File(dir, "good.yaml").writeText("mode: rule\n# note\nport: 7890\n")
        File(dir, "bad.yaml").writeText("mode: rule\nport 7890\n")
        assertEquals("", runBlocking { VpnServiceController.queryCore(dir.path, "good.yaml") }.getOrThrow())
        assertEquals("invalid line 2", runBlocking { VpnServiceController.queryCore(dir.path, "bad.yaml") }.getOrThrow())
    }
}
