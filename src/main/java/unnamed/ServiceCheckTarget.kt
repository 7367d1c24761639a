package unnamed

import android.app.Service
import android.content.Intent

/** The screen check of a running service: maps a screen broadcast to whether the screen is on. */
class ServiceCheckTarget(val service: Service) : suspend (Any?) -> Any? {
    /**
     * Anything but ACTION_SCREEN_ON gives false, screen off included; a non-Intent throws.
     */
    override suspend fun invoke(intent: Any?): Any? = (intent as Intent).action == Intent.ACTION_SCREEN_ON
}
