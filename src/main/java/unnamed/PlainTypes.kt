package unnamed

// Plain types that the data-only classes name; they carry nothing more.

interface SlotItem

/**
 * These carry no members, so any object can be used where one is named.
 */
interface StateMarker

interface OwnerRef

interface Handler2

interface SlotOwner

open class IndexedBase(val index: Int)

/** Its canonical name is the one CoroutineConstants reads (Kotlin's BaseContinuationImpl as fallback). */
class ClassLiteralOwner

class ClassLiteralCoroutine
