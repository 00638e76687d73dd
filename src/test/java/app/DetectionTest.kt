/*
 * Exercises the fraud SDK's device checks under Robolectric. Each test puts fake packages into the
 * shadow package manager through install. The tests cover the package scan and its change
 * detection through a hash kept in SharedPreferences. They also cover a root check whose first
 * answer is cached, cloning reasons drawn from the data path and from installed cloner apps,
 * location without a permission grant, and reading the installer package.
 */
package app

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.LocationManager
import app.fraud.InstallerSourceReader
import app.fraud.CachedCheck
import cloning.AppCloningDetector
import app.fraud.PackageScanner
import com.fenvorio.fraudsdk.FD_DATA_TYPE
import com.fenvorio.fraudsdk.USER_LOCATION_TYPE
import com.fenvorio.fraudsdk.features.LocationHandler.CurrentLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetectionTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Sets the flags and first-install time the scanner reads to separate system apps from user
     * apps and to report install times.
     */
    private fun install(name: String, flags: Int, installTime: Long) {
        val info = PackageInfo().apply {
            packageName = name
            firstInstallTime = installTime
            applicationInfo = ApplicationInfo().apply { packageName = name; this.flags = flags }
        }
        shadowOf(context.packageManager).installPackage(info)
    }

    @Test
    fun userPackagesAreListedAndAChangeIsSeenOnce() {
        install("com.user.game", 0, 1000L)
        install("com.vendor.system", ApplicationInfo.FLAG_SYSTEM, 2000L)
        install("com.example.android.tool", 0, 3000L)
        val scanner = PackageScanner()
        // The asserts below expect user apps only. The FLAG_SYSTEM package is left out, and so is
        // the non-system package whose name contains ".example.android.".
        val packages = scanner.collectPackages(context, FD_DATA_TYPE())
        val names = packages.packagesInstalled!!.map { it.packageInstalled }
        assertTrue("com.user.game" in names)
        assertFalse("com.vendor.system" in names)
        assertFalse("com.example.android.tool" in names)
        assertEquals(1000L, packages.packagesInstalled!!.first { it.packageInstalled == "com.user.game" }.installationTime)

        // checkPackagesChanged returns a pair: whether the list differs from the stored hash, and
        // the new hash. Nothing is stored until storeEncryptedHash runs. So the first check
        // reports a change, and a repeat after storing reports none.
        val prefs = context.getSharedPreferences("scan", Context.MODE_PRIVATE)
        val first = scanner.checkPackagesChanged(packages, prefs)
        assertTrue(first.first)
        scanner.storeEncryptedHash(first.second, prefs)
        assertFalse(scanner.checkPackagesChanged(packages, prefs).first)
        // One more user package changes the hash, so the next check reports a change again.
        install("com.user.other", 0, 4000L)
        assertTrue(scanner.checkPackagesChanged(scanner.collectPackages(context, FD_DATA_TYPE()), prefs).first)
    }

    @Test
    fun rootManagerAppMarksTheDeviceRootedAndTheFirstAnswerIsKept() {
        // A CachedCheck instance keeps its first answer. After a root manager package is
        // installed, the same instance still says false, but a new instance says true.
        val check = CachedCheck()
        assertFalse(check.isDetected(context))
        install("com.topjohnwu.magisk", 0, 1L)
        assertFalse(check.isDetected(context))
        assertTrue(CachedCheck().isDetected(context))
    }

    @Test
    fun cloningReasonsNameTheDataPathAndAnInstalledCloner() {
        // A data dir of the plain per-user form counts as not cloned. A dir nested under a
        // cloner's package path, with that cloner installed, gives two reasons: one for the path
        // and one naming the app.
        context.applicationInfo.dataDir = "/data/user/0/${context.packageName}"
        val clean = AppCloningDetector(false).detect(context)
        assertEquals(false, clean.isCloned())
        context.applicationInfo.dataDir = "/data/user/0/com.lbe.parallel.intl/parallel_intl/0/${context.packageName}"
        install("com.lbe.parallel.intl", 0, 1L)
        val cloned = AppCloningDetector(false).detect(context)
        assertEquals(true, cloned.isCloned())
        assertEquals(2, cloned.details()!!.size)
        assertTrue(cloned.details()!!.any { it.startsWith("data path:") })
        assertTrue(cloned.details()!!.contains("cloner app: com.lbe.parallel.intl"))
    }

    @Test
    fun withoutALocationGrantNoLocationIsAvailable() {
        shadowOf(context.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // Even with the network provider enabled, no location grant gives zero coordinates flagged
        // as unavailable.
        assertEquals(USER_LOCATION_TYPE(0.0, 0.0, false), CurrentLocation(context).getUserLocation())
    }

    @Test
    fun theInstallerIsThePackageThatInstalledTheApp() {
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, "com.android.vending", "com.android.vending")
        assertEquals("com.android.vending", InstallerSourceReader().getInstallerPackage(context))
    }
}
