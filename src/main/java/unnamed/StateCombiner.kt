package unnamed

import android.os.SystemClock
import kotlin.coroutines.Continuation

/** (tick, latest event, screen on) to the notification's text: null while the screen is off. */
class StateCombiner(val fetcher: HttpFetcher, val completion: Continuation<*>?) : suspend (Array<Any?>) -> Any? {
    override suspend fun invoke(values: Array<Any?>): Any? {
        if (values[2] != true) {
            return null
        }
        val seconds = (SystemClock.elapsedRealtime() - fetcher.startedAt) / 1000
        // Event "Up" at 3725 s gives "Up 01:02:05". Hours don't wrap: 90000 s gives "Up 25:00:00".
        return "%s %02d:%02d:%02d".format(values[1], seconds / 3600, seconds / 60 % 60, seconds % 60).trim()
    }
}
