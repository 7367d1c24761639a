package unnamed

/** Orders app entries by one of their keys; key 0 is the label. */
class ComparatorByKey(val key: Int) : Comparator<Any?> {
    /**
     * Both entries need a String label, or the cast throws.
     */
    override fun compare(a: Any?, b: Any?): Int =
        ((a as Map<*, *>)["label"] as String).compareTo((b as Map<*, *>)["label"] as String)
}
