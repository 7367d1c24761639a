package unnamed

/** A command for the proxy core: a method and its data. */
data class CoreAction(val method: String, val data: String)
