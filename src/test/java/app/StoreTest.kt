/*
 * Checks the instance cache and the resource-string holder under Robolectric with the application
 * context. The cache test relies on one account's async tasks running in order. Submitting an
 * empty task and waiting on it ensures the earlier queued work, such as the cache's read or
 * persist, has finished before the next step.
 */
package app

import app.store.InstanceCache
import app.store.ResourceStrings
import com.clevertap.android.sdk.CleverTapInstanceConfig
import com.clevertap.android.sdk.StorageHelper
import com.clevertap.android.sdk.task.CTExecutorFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun instanceCacheIsSharedAndPersistsTheFlag() {
        val config = CleverTapInstanceConfig.createInstance(context, "account", "token")
        val cache = InstanceCache.getOrCreate(context, config)
        // The same config must give back the very same instance.
        assertSame(cache, InstanceCache.getOrCreate(context, config))
        // Tasks of one account run in order: waiting on a later one waits for the stored flag's read.
        CTExecutorFactory.executors(config).postAsyncSafelyTask<Void>().submit("wait") { null }.get()
        cache.setFirstTimeRequest(false)
        InstanceCache.persist(context, config)
        // This second wait lets the persist's write finish before the stored value is read.
        CTExecutorFactory.executors(config).postAsyncSafelyTask<Void>().submit("wait") { null }.get()
        // The default is true, so a missing value would also fail the assertion.
        assertFalse(StorageHelper.getBoolean(context, "firstTimeRequest", true))
    }

    @Test
    fun resourceStringsKeepTheGivenOrder() {
        val strings = ResourceStrings(context, android.R.string.ok, android.R.string.cancel)
        assertEquals(context.getString(android.R.string.ok), strings.getFirst())
        assertEquals(context.getString(android.R.string.cancel), strings.getSecond())
        // Only two ids were given, so the third string is null.
        assertNull(strings.getThird())
    }
}
