/*
 * Applies one transform to the value shared with DataStoreInitializer, under the same mutex, so
 * transforms run one at a time. A changed result is written through the data store and becomes the
 * new held value, while an equal one leaves both untouched.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DataStoreUpdater(
    val mutex: Mutex,
    val state: Ref.BooleanRef,
    val holder: Ref.ObjectRef<Any?>,
    val dataStore: t8
) {
    suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        // 锁定互斥锁，确保更新操作的线程安全性
        return mutex.withLock {
            // 检查是否处于已完成状态
            if (state.element) {
                // The initializer sets this flag once its loop ends.
                throw IllegalStateException("InitializerApi.updateData should not be called after initialization is complete.")
            }

            // 获取旧数据
            val oldData = holder.element

            // 调用更新器来获取新数据
            val newData = transform(oldData)

            // 如果新旧数据相等，则返回旧数据
            if (oldData == newData) {
                oldData
            } else {
                // 写入并更新数据，然后返回新数据
                dataStore.i(newData, false)
                holder.element = newData
                holder.element
            }
        }
    }
}
