package app

import app.store.InstanceCache
import app.store.ResourceStrings
import com.clevertap.android.sdk.CleverTapInstanceConfig
import com.clevertap.android.sdk.w_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tasks.TaskExecutors

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun instanceCacheIsSharedAndPersistsTheFlag() {
        val config = CleverTapInstanceConfig("account")
        val cache = InstanceCache.getOrCreate(context, config)
        assertSame(cache, InstanceCache.getOrCreate(context, config))
        // Tasks of one account run in order: waiting on a later one waits for the stored flag's read.
        TaskExecutors.executors(config).task().execute("wait") { null }.get()
        cache.setFirstTimeRequest(false)
        InstanceCache.persist(context, config)
        TaskExecutors.executors(config).task().execute("wait") { null }.get()
        assertFalse(w_2.a(context, "firstTimeRequest", true))
    }

    @Test
    fun resourceStringsKeepTheGivenOrder() {
        val strings = ResourceStrings(context, android.R.string.ok, android.R.string.cancel)
        assertEquals(context.getString(android.R.string.ok), strings.getFirst())
        assertEquals(context.getString(android.R.string.cancel), strings.getSecond())
        assertNull(strings.getThird())
    }
}
