// Stand-in for the native proxy core, an engine that can't be had here. It keeps the last data
// of each command it is given and answers a config query from the config file itself.
package com.follow.clash.core

import unnamed.CoreAction
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

object Core {
    /** The last data of each command's method. */
    val state = ConcurrentHashMap<String, String>()

    fun isLoaded(): Boolean = true

    fun execute(action: CoreAction) {
        state[action.method] = action.data
    }

    /**
     * Checks the config [cfg] in [dir] on the core's own thread and answers through [callback]:
     * "" when every setting line reads `key: value`, else what is wrong.
     */
    fun query(dir: String, cfg: String, callback: (String) -> Unit) {
        thread {
            val file = File(dir, cfg)
            val bad = if (file.isFile) file.readLines().indexOfFirst { it.isNotBlank() && !it.trim().startsWith("#") && ':' !in it } else -2
            callback(
                when (bad) {
                    -2 -> "config not found: $cfg"
                    -1 -> ""
                    else -> "invalid line ${bad + 1}"
                }
            )
        }
    }
}
