/*
 * Runs ProxyService under Robolectric through its ServiceBinder. It checks the foreground
 * notification, whose text the tests expect to be the latest GlobalFlows event followed by the
 * running time, and the screen state that the Core stub records. The main looper's clock moves
 * only when pass advances it, so the times in the text are exact.
 */
package unnamed

import android.app.Notification
import android.content.Intent
import android.os.Looper
import com.follow.clash.core.Core
import com.follow.clash.service.ProxyService
import com.follow.clash.service.ServiceBinder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RunningServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(ProxyService::class.java).create().get()
    private val binder = service.onBind(Intent()) as ServiceBinder

    private fun notification() = shadowOf(service).lastForegroundNotification

    private fun text() = notification().extras.getString(Notification.EXTRA_TEXT)

    /**
     * With no argument, only tasks already due run; broadcasts are delivered this way too.
     */
    private fun pass(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun screen(on: Boolean) {
        app.sendBroadcast(Intent(if (on) Intent.ACTION_SCREEN_ON else Intent.ACTION_SCREEN_OFF))
        pass()
    }

    @After
    fun stop() = binder.stop()

    @Test
    fun theNotificationShowsTheLatestEventAndTheRunningTimeWhileTheScreenIsOn() {
        GlobalFlows.events.value = "已连接"
        binder.start()
        pass(1)
        assertEquals("已连接 00:00:01", text())
        GlobalFlows.events.value = "节点 A"
        pass()
        assertEquals("节点 A 00:00:01", text())

        val posted = notification()
        screen(on = false)
        screen(on = true)
        // Turning the screen off and on with no time passed posts no new notification.
        assertSame(posted, notification())

        screen(on = false)
        pass(3)
        assertSame(posted, notification())
        screen(on = true)
        // One second before screen-off plus three while off gives 00:00:04, shown once the screen
        // is on again.
        assertEquals("节点 A 00:00:04", text())
    }

    @Test
    fun screenOffAndOnReachTheCore() {
        // Core is an object shared by all tests, so its recorded state is cleared first.
        Core.state.clear()
        binder.start()
        pass()
        assertEquals("on", Core.state["screen"])
        screen(on = false)
        assertEquals("off", Core.state["screen"])
        screen(on = true)
        assertEquals("on", Core.state["screen"])
    }
}
