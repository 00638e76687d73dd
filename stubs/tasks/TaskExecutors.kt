// Stand-in for CleverTap's task executors (not served here): one background thread per account,
// running named tasks in order.
package tasks

import com.clevertap.android.sdk.CleverTapInstanceConfig
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class TaskExecutors private constructor(private val executor: ExecutorService) {

    fun task() = this

    fun <T> execute(name: String, callable: Callable<T>): Future<T> =
        executor.submit(Callable { Thread.currentThread().name = name; callable.call() })

    companion object {
        private val executors = ConcurrentHashMap<String, TaskExecutors>()

        @JvmStatic
        fun executors(config: CleverTapInstanceConfig): TaskExecutors =
            executors.getOrPut(config.accountId) { TaskExecutors(Executors.newSingleThreadExecutor()) }
    }
}
