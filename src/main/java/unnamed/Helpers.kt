package unnamed

import android.content.Intent
import kotlin.reflect.KClass

/**
 * serviceIntent needs AppContextHolder.context, which MainApplication sets in onCreate.
 */
object Helpers {
    /** An explicit Intent for one of the app's services. */
    fun serviceIntent(service: KClass<*>): Intent = Intent(AppContextHolder.context, service.java)
}
