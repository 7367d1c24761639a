/*
 * Runs each queued initializer against one DataStoreUpdater, then returns the final value with its
 * hash and a version. The mutex, flag and holder built here are shared with that updater, so each
 * updateData call sees the value left by the previous one.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DataStoreInitializer(
    val dataStore: t8,
    val initializers: r0
) : suspend () -> r7 {

    override suspend fun invoke(): r7 {
        // 创建互斥锁、状态对象和数据持有者
        val mutex = Mutex()
        val state = Ref.BooleanRef()
        val holder = Ref.ObjectRef<Any?>()

        // 从数据仓库中读取初始数据
        holder.element = (t8.e(dataStore, true) as r7).b

        // 创建 DataStoreUpdater 实例
        val updater = DataStoreUpdater(mutex, state, holder, dataStore)

        // 调用所有初始化函数
        @Suppress("UNCHECKED_CAST")
        (initializers.d as List<suspend (DataStoreUpdater) -> Any?>?)?.forEach { update ->
            update.invoke(updater)
        }
        initializers.d = null

        // 获取互斥锁并设置状态为完成状态
        mutex.withLock {
            // With this flag set under the lock, any later updateData call throws.
            state.element = true
        }

        // 获取最终的数据值和哈希值
        val finalValue = holder.element
        val hashCode = finalValue?.hashCode() ?: 0

        // 获取数据仓库的版本号
        val version = dataStore.f().a()

        // 返回最终的结果实例
        return r7(finalValue, hashCode, version)
    }
}
