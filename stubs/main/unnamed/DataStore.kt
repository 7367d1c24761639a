// Stand-in for the data store that DataStoreInitializer and DataStoreUpdater belong to, under
// its obfuscated names: one value in memory with a version that each write bumps.
package unnamed

/** The store. */
class t8(private var value: Any?) {
    private var version = 0

    /** The version holder: [a] reads it. */
    fun f(): t8 = this

    fun a(): Int = version

    /** Writes [newValue] and bumps the version. */
    fun i(newValue: Any?, flag: Boolean) {
        value = newValue
        version++
    }

    companion object {
        /** The store's current data. */
        fun e(store: t8, flag: Boolean): r7 = r7(store.value, store.value?.hashCode() ?: 0, store.version)
    }
}

/** The store's init tasks, [d], dropped once they ran. */
class r0(var d: List<*>?)

/** A snapshot: the value [b], its hash and the version. */
class r7(val b: Any?, val hashCode: Int, val version: Int)
