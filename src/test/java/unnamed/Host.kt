package unnamed

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.follow.clash.service.ProxyService
import com.follow.clash.service.VpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The host's part, played as the UI host and Android would.

/** Runs [block] on the main thread, as the UI host calls, letting the main looper run until it ends. */
fun <T> onMain(block: suspend CoroutineScope.() -> T): T {
    val result = MainScope().async(block = block)
    // MainScope runs on the main looper, which only moves when idled here. The short sleep lets IO
    // work finish.
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1)
    }
    // The result is already done; runBlocking only unwraps it or rethrows.
    return runBlocking { result.await() }
}

/** Creates both services and hands their binders to whoever binds them. */
fun createServices(): Pair<VpnService, ProxyService> {
    val app = RuntimeEnvironment.getApplication()
    // Android doesn't call onServiceDisconnected for an unbind.
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
    val vpn = Robolectric.buildService(VpnService::class.java).create().get()
    val proxy = Robolectric.buildService(ProxyService::class.java).create().get()
    for (service in listOf(vpn, proxy)) {
        val intent = Intent(app, service.javaClass)
        // Without an action the VPN service gives its own binder, not the platform's.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
    }
    return vpn to proxy
}
