package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Lists the installed apps for the host: each entry is a map of packageName, label and isSystem,
 * ordered by label.
 */
class AppEntryCollector {
    /** The running load, cleared by ContinuationCleanup once it ends. */
    @JvmField
    var job: JobHandle? = null

    @Suppress("UNCHECKED_CAST")
    suspend fun installedApps(): List<Map<String, Any>> = coroutineScope {
        val loader = InstalledAppsLoader(this@AppEntryCollector, null, 0)
        val load = async(Dispatchers.IO, block = loader as suspend CoroutineScope.() -> Any?)
        val handle = JobHandle(load, 0)
        // Set before the handler is added: a load that has already ended runs the handler at once,
        // and the other order would leave a finished handle here.
        job = handle
        load.invokeOnCompletion(ContinuationCleanup(this@AppEntryCollector, handle)::invoke)
        load.await() as List<Map<String, Any>>
    }

    companion object {
        /** The app itself is left out; a package already listed keeps its first entry. */
        @JvmStatic
        fun addEntry(appId: String, entries: MutableMap<String, Any>, packageName: String, label: String, isSystem: Boolean) {
            // A package passed twice keeps the label from its first call.
            if (packageName != appId && packageName !in entries) {
                entries[packageName] = mapOf("packageName" to packageName, "label" to label, "isSystem" to isSystem)
            }
        }
    }
}
