/*
 * Collects every clone sign it finds as a text reason, rather than stopping at the first, and
 * calls the app cloned when that list is not empty. The checks run in order: the data dir path,
 * then the Android user taken from the UID, then installed packages from a fixed list.
 */
package cloning

import android.content.Context
import android.content.pm.PackageManager
import android.os.Process

/**
 * Tells whether the app runs as a clone: from a data folder other than its own, under another
 * Android user than the owner, or beside a known app cloner.
 */
class AppCloningDetector(private val printLogs: Boolean) {

    class Result(private val cloned: Boolean?, private val reasons: List<String>?) {
        fun isCloned(): Boolean? = cloned

        fun details(): List<String>? = reasons
    }

    fun detect(context: Context): Result {
        val reasons = mutableListOf<String>()
        val dataDir = context.applicationInfo.dataDir ?: context.filesDir.parent
        val packageName = context.packageName
        // For the owner user the data dir is one of these two paths, and a null dir adds no
        // reason.
        if (dataDir != null && dataDir != "/data/data/$packageName" && dataDir != "/data/user/0/$packageName") {
            reasons.add("data path: $dataDir")
        }
        // Android gives each user a block of 100000 UIDs, so UID 1010123 gives user 10 and the
        // owner's UID 10123 gives 0.
        val userId = Process.myUid() / PER_USER_RANGE
        if (userId != 0) reasons.add("user id: $userId")
        CLONER_APPS.filter { isInstalled(context, it) }.forEach { reasons.add("cloner app: $it") }
        if (printLogs) println("FSDK app cloning reasons: $reasons")
        // Built here, isCloned is true exactly when at least one reason was found, and it is never
        // null.
        return Result(reasons.isNotEmpty(), reasons)
    }

    private fun isInstalled(context: Context, packageName: String) = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        private const val PER_USER_RANGE = 100000
        private val CLONER_APPS = listOf(
            "com.lbe.parallel.intl", "com.parallel.space.lite", "com.excelliance.dualaid",
            "com.ludashi.dualspace", "com.dualspace.multispace.android", "com.applisto.appcloner"
        )
    }
}
