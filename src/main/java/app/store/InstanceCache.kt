/*
 * Keeps one process-wide flag, firstTimeRequest, in the companion object, so every instance sees
 * the same value. getOrCreate builds the single instance and starts an asynchronous read of the
 * flag from storage, and persist writes the flag back asynchronously. The flag stays true until
 * the read task finishes, so callers right after creation can see the default rather than the
 * stored value.
 */
package app.store

import android.content.Context
import com.clevertap.android.sdk.CleverTapInstanceConfig
import com.clevertap.android.sdk.StorageHelper
import com.clevertap.android.sdk.task.CTExecutorFactory

class InstanceCache {
    fun getFirstTimeRequest() = firstTimeRequest
    fun setFirstTimeRequest(firstTimeRequest: Boolean) {
        InstanceCache.firstTimeRequest = firstTimeRequest
    }

    companion object {
        @Volatile
        private var instance: InstanceCache? = null

        @JvmField
        var firstTimeRequest = true

        /** Returns the shared cache instance, building it on first use. */
        @JvmStatic
        fun getOrCreate(context: Context, config: CleverTapInstanceConfig): InstanceCache {
            // The volatile field plus a recheck inside synchronized means only one cache is built,
            // even when threads race on first use.
            return instance ?: synchronized(this) {
                instance ?: buildCache(context, config).also { instance = it }
            }
        }

        /** Persist current state to disk. */
        @JvmStatic
        fun persist(context: Context, config: CleverTapInstanceConfig) {
            CTExecutorFactory.executors(config).postAsyncSafelyTask<Void>().execute("updateCacheToDisk") {
                StorageHelper.putBoolean(context, "firstTimeRequest", firstTimeRequest)
                null
            }
        }

        private fun buildCache(context: Context, config: CleverTapInstanceConfig): InstanceCache {
            CTExecutorFactory.executors(config).postAsyncSafelyTask<Void>().execute("buildCache") {
                firstTimeRequest = StorageHelper.getBoolean(context, "firstTimeRequest", true)
                null
            }
            return InstanceCache()
        }
    }
}
