/*
 * Drives the app's React Native native modules as JavaScript would, under Robolectric. Every
 * package from MainApplication is asked for its modules, and each module is looked up by name. A
 * method is invoked reflectively with a trailing Promise, then the main looper is pumped until
 * that promise settles. Events sent to JavaScript are captured as "name data" strings in events.
 * The React context is resumed on the activity at construction, which the SMS and picker tests
 * depend on.
 */
package app

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.fenralin.poker.MainApplication
import com.fenralin.poker.helper.Constants
import com.fenralin.poker.modules.LoadAppLibModule
import com.fenralin.poker.receiver.RNSmsRetrieverBroadcastReceiver
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.microsoft.appcenter.distribute.ReleaseDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class AppModulesTest {
    /**
     * Cast to MainApplication because the tests use its packages list and its release callbacks.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    /**
     * The emitter joins each event's name and data with a space, so tests can compare exact
     * strings such as "onSmsReceived code 1234".
     */
    private val context = ReactApplicationContext(app).apply { setEventEmitter { name, data -> events += "$name $data" } }
    /**
     * Modules are keyed by their JavaScript-facing name. If two modules share a name, associateBy
     * keeps the last one.
     */
    private val modules: Map<String, NativeModule> =
        app.packages.flatMap { it.createNativeModules(context) }.associateBy { it.name }

    init {
        // Resuming the host makes this activity the context's current one. The picker needs that
        // activity to launch its intent. The SMS test shows that messages reach JavaScript only
        // while the host is resumed.
        context.onHostResume(activity)
    }

    /**
     * Records whatever the module settles with. Every rejection becomes one string, "rejected code
     * message", so a null code leaves two spaces, as in "rejected  unzip failed". The field is
     * volatile because the loop in call reads it while a module may settle it from another thread.
     */
    private class Settled : Promise {
        @Volatile var value: Any? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String?, message: String?) { value = "rejected $code $message" }
        override fun reject(code: String?, message: String?, throwable: Throwable?) { value = "rejected $code $message" }
        override fun reject(throwable: Throwable?) { value = "rejected $throwable" }
        override fun reject(message: String?) { value = "rejected $message" }
    }

    /** Calls a module's method as JavaScript does: its arguments, then a Promise. */
    private fun call(module: String, method: String, vararg args: Any?): Any? {
        val promise = Settled()
        // Takes the first declared method with that name, so overloads are not told apart.
        // isAccessible allows non-public methods to be called. The promise is appended after the
        // given arguments as the last parameter.
        modules.getValue(module).javaClass.declaredMethods.first { it.name == method }
            .apply { isAccessible = true }.invoke(modules[module], *args, promise)
        // Polls for up to five seconds and idles the main looper on each round, so work the module
        // posted there gets to run. A promise that never settles makes call return null.
        val deadline = System.currentTimeMillis() + 5_000
        while (promise.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return promise.value
    }

    @Test
    fun soLibrariesAreUnzippedForThisArchitectureMovedAndLoaded() {
        val files = LoadAppLibModule.application.filesDir
        // Unzipping before any archive exists must reject.
        assertEquals("rejected  unzip failed", call("LoadAppLibModule", "unzipSOLibsFile"))
        val name = call("LoadAppLibModule", "getSOLibsZIPFileName") as String
        // The archive holds one library under this device's ABI folder and one under another ABI
        // folder. The asserts below check that only the first is extracted.
        ZipOutputStream(FileOutputStream(File(files, name))).use { zip ->
            zip.putNextEntry(ZipEntry(Constants.DEVICE_ARCHITECTURE + "/libfraudsdk.so"))
            // Real library bytes from the build output, because loadSOLibs later loads this file.
            zip.write(File("target/native/libfraudsdk.so").readBytes())
            zip.putNextEntry(ZipEntry("other-abi/libother.so"))
        }
        assertEquals(true, call("LoadAppLibModule", "unzipSOLibsFile"))
        assertTrue(File(files, Constants.DEVICE_ARCHITECTURE + "/libfraudsdk.so").isFile)
        assertEquals(false, File(files, Constants.DEVICE_ARCHITECTURE + "/libother.so").exists())
        assertEquals(true, call("LoadAppLibModule", "hasAllRequiredSOFiles"))
        // After the API level 30 step, a copy sits in the app's private lib dir and the
        // required-files check still passes.
        assertEquals(true, call("LoadAppLibModule", "applyAndroidAPILevel30Fix"))
        assertTrue(File(LoadAppLibModule.application.getDir("lib", 0), "libfraudsdk.so").isFile)
        assertEquals(true, call("LoadAppLibModule", "hasAllRequiredSOFiles"))
        assertEquals(true, call("LoadAppLibModule", "loadSOLibs"))
        // Deleting only that copy is enough to make hasAllRequiredSOFiles false.
        File(LoadAppLibModule.application.getDir("lib", 0), "libfraudsdk.so").delete()
        assertEquals(false, call("LoadAppLibModule", "hasAllRequiredSOFiles"))
    }

    @Test
    fun aReportedReleaseIsTheUpdateAndItsApkGoesToTheInstaller() {
        // While no release has been reported, the check rejects with this code and message.
        assertEquals("rejected UPDATE_NOT_AVAILABLE Update details not available", call("DistributeRetriever", "checkForUpdate"))
        // parse is not public, so it is reached by reflection to build a release with version 12
        // and short version 1.2 from JSON.
        val release = ReleaseDetails::class.java.getDeclaredMethod("parse", String::class.java).apply { isAccessible = true }
            .invoke(null, """{"id":7,"version":12,"short_version":"1.2","size":9,"android_min_api_level":24,"fileExtension":"apk",
                "download_url":"https://example.com/a.apk","mandatory_update":true,"package_hashes":["h"]}""") as ReleaseDetails
        app.onReleaseAvailable(activity, release)
        // The resolved map takes version, short version, download URL and the mandatory flag from
        // the parsed release. Release notes are null because the JSON has none.
        assertEquals(mapOf("version" to 12, "shortVersion" to "1.2", "releaseNotes" to null,
            "downloadUrl" to "https://example.com/a.apk", "mandatoryUpdate" to true), call("DistributeRetriever", "checkForUpdate"))
        // A no-release callback clears the reported release, so the next check rejects again.
        app.onNoReleaseAvailable(activity)
        assertTrue((call("DistributeRetriever", "checkForUpdate") as String).contains("UPDATE_NOT_AVAILABLE"))

        // Installing resolves true and starts a VIEW activity. Its data is a content URI from the
        // app's file provider, not the file path that was passed in.
        assertEquals(true, call("DistributeRetriever", "installUpdate", File(app.filesDir, "update.apk").path))
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals(Uri.parse("content://com.fenralin.poker.provider/files/update.apk"), install.data)
    }

    @Test
    fun smsRetrieverGivesTheAppHashAndSendsMessagesToJsWhileResumed() {
        // Gives the package a signing certificate so getHash has something to hash. It yields
        // exactly one hash of 11 characters.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("3082010a"))
        val hashes = call("SmsRetrieverModule", "getHash") as List<*>
        assertEquals(1, hashes.size)
        assertEquals(11, (hashes[0] as String).length)
        assertEquals(true, call("SmsRetrieverModule", "getOtp"))

        // Broadcasts an SMS result guarded by the permission the receiver requires. Idling the
        // main looper lets the receiver run before the next assert.
        fun sms(status: Int, message: String?) {
            activity.sendBroadcast(Intent(RNSmsRetrieverBroadcastReceiver.SMS_RETRIEVED_ACTION)
                .putExtra(RNSmsRetrieverBroadcastReceiver.EXTRA_STATUS, Status(status))
                .putExtra(RNSmsRetrieverBroadcastReceiver.EXTRA_SMS_MESSAGE, message),
                "com.google.android.gms.auth.api.phone.permission.SEND")
            shadowOf(Looper.getMainLooper()).idle()
        }
        sms(CommonStatusCodes.SUCCESS, "code 1234")
        sms(CommonStatusCodes.TIMEOUT, null)
        // A success event carries the message text, and a timeout event carries the word TIMEOUT.
        assertEquals(listOf("onSmsReceived code 1234", "onSmsTimeout TIMEOUT"), events)
        // Once the host is paused, a further message emits nothing, so the list stays at two.
        context.onHostPause()
        sms(CommonStatusCodes.SUCCESS, "late")
        assertEquals(2, events.size)
    }

    @Test
    fun pickerResultsSettleThePhoneNumberHint() {
        // requestPhoneNumberHint is called directly, not through call, because its promise settles
        // only on the activity result delivered later in pick.
        fun request() = Settled().also { promise ->
            val module = modules.getValue("PhoneNumberHintPickerModule")
            module.javaClass.getMethod("requestPhoneNumberHint", Promise::class.java).invoke(module, promise)
        }
        fun pick(resultCode: Int, number: String?): Any? {
            val promise = request()
            // The request code of the last launched intent sender is fed back, so the module can
            // match the result to its request.
            val request = shadowOf(activity).lastIntentSenderRequest
            context.onActivityResult(activity, request.requestCode, resultCode,
                Intent().putExtra("com.google.android.gms.credentials.Credential", number?.let { Credential.Builder(it).build() }))
            return promise.value
        }
        assertEquals("+15550100", pick(Activity.RESULT_OK, "+15550100"))
        // Result code 1001 rejects with NONE_OF_THE_ABOVE, and a cancel rejects with
        // MOBILE_PICKER_MODAL_CLOSED.
        assertEquals("rejected ERROR NONE_OF_THE_ABOVE", pick(1001, null))
        assertEquals("rejected ERROR MOBILE_PICKER_MODAL_CLOSED", pick(Activity.RESULT_CANCELED, null))
        // A picker that cannot be shown, or no Activity to show it on, rejects at once.
        shadowOf(activity).setThrowIntentSenderException(true)
        val unsent = request().value.toString()
        assertTrue(unsent, unsent.contains("SendIntentException"))
        // Destroying the host leaves no current activity, so the next request rejects with
        // ACTIVITY_NOT_AVAILABLE.
        context.onHostDestroy()
        assertEquals("rejected ERROR ACTIVITY_NOT_AVAILABLE", request().value)
    }

    @Test
    fun installedUserAndUpiAppsAreListed() {
        val pm = shadowOf(app.packageManager)
        // Installs a fake package whose label ends in a space. The UPI assert expects appName
        // without that space.
        fun install(name: String, flags: Int) = ApplicationInfo().apply {
            packageName = name; nonLocalizedLabel = "$name app "; this.flags = flags
            pm.installPackage(PackageInfo().also { it.packageName = name; it.applicationInfo = this })
        }
        install("com.user.game", 0)
        install("com.vendor.system", ApplicationInfo.FLAG_SYSTEM)
        val apps = call("InstalledAppRetriever", "fetchUserInstalledApps") as List<*>
        assertTrue("com.user.game" in apps)
        assertTrue("com.vendor.system" !in apps)

        // With no handler for the pay URI, the fetch rejects instead of resolving an empty list.
        assertEquals("rejected FAILED_TO_FETCH_APK something went wrong while fetching upi apks",
            call("InstalledAppRetriever", "fetchInstalledUPIApps"))
        val pay = install("com.user.pay", 0)
        // Registers com.user.pay as a handler of the pay URI intent, so it becomes the single UPI
        // app.
        pm.addResolveInfoForIntent(Intent().setData(Uri.parse("upi://pay")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pay.packageName; applicationInfo = pay } })
        val upi = (call("InstalledAppRetriever", "fetchInstalledUPIApps") as List<*>).single() as Map<*, *>
        assertEquals("com.user.pay", upi["packageName"])
        assertEquals("com.user.pay app", upi["appName"])
        // The icon arrives as Base64 PNG data, so bytes 1 to 3 of the PNG signature read "PNG".
        val png = android.util.Base64.decode(upi["icon"] as String, 0)
        assertEquals("PNG", String(png, 1, 3))
    }
}
