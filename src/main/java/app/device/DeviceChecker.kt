/*
 * Reports a rooted device when any of three checks holds. They are tried in order and stop at the
 * first hit: the build tags, files on fixed su paths, then packages on a fixed list that the
 * package manager knows.
 */
package app.device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.File

/**
 * Root check: a release build signed with test keys, an su binary on a usual path, or an
 * installed root manager app.
 */
class DeviceChecker(private val context: Context) {

    fun isDetected(): Boolean = hasTestKeys() || hasSuBinary() || hasRootApp()

    /**
     * Build.TAGS may be null, and the safe call with == true turns null into false.
     */
    private fun hasTestKeys() = Build.TAGS?.contains("test-keys") == true

    private fun hasSuBinary() = SU_PATHS.any { File(it).exists() }

    private fun hasRootApp() = ROOT_APPS.any {
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, so
            // reaching the next line means it is installed.
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    companion object {
        private val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"
        )
        private val ROOT_APPS = listOf(
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.noshufou.android.su", "com.thirdparty.superuser", "com.kingroot.kinguser"
        )
    }
}
