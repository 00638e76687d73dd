// The host example: does React Native's part and no more. Under Robolectric it starts the app
// (MainApplication), a ReactApplicationContext with a current Activity, the modules of the app's two
// packages, and runs the calls file named by -Dcalls (one call a line: module method args...; '#'
// starts a comment; $FILES is the app's files dir), plus the host events the jobs wait for (lines
// starting with '@'). Each promise's resolve or reject and each event sent to JS is printed.
// Run: mvn -B test -Dtest=HostExample -Dcalls=example/calls.txt -Dsurefire.failIfNoSpecifiedTests=false
package example

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.fenralin.poker.MainApplication
import com.fenralin.poker.helper.Constants
import com.fenralin.poker.receiver.RNSmsRetrieverBroadcastReceiver
import com.fenvorio.fraudsdk.workmanager.RunningStateTracker
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.gson.Gson
import com.microsoft.appcenter.distribute.ReleaseDetails
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class HostExample {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    // Android starts the manifest's providers with the app; androidx startup starts the process
    // lifecycle that MainApplication observes.
    private val startup = Robolectric.setupContentProvider(InitializationProvider::class.java)
    private val controller = Robolectric.buildActivity(Activity::class.java)
    private val activity = controller.setup().get()
    private val context = ReactApplicationContext(app)
    private val modules: Map<String, NativeModule>
    private val pending = mutableListOf<Pair<String, Settled>>()

    init {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // A device's memory (Robolectric's reports none): 4 GiB, 1.5 GiB of it free.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30; availMem = 3L shl 29 })
        context.setEventEmitter { name, data -> println("  event $name: ${show(data)}") }
        modules = app.packages.flatMap { it.createNativeModules(context) }.associateBy { it.name }
        context.onHostResume(activity)
    }

    private class Settled : Promise {
        @Volatile var result: String? = null
        override fun resolve(value: Any?) { result = "resolve: ${show(value)}" }
        override fun reject(code: String?, message: String?) { result = "reject: $code $message" }
        override fun reject(code: String?, message: String?, throwable: Throwable?) { result = "reject: $code $message ($throwable)" }
        override fun reject(throwable: Throwable?) { result = "reject: $throwable" }
        override fun reject(message: String?) { result = "reject: $message" }
    }

    @Test
    fun run() {
        val calls = File(System.getProperty("calls") ?: "example/calls.txt")
        for (line in calls.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val words = if (line.startsWith("@release ")) listOf("@release", line.substringAfter(' '))
                else tokens(line.replace("\$FILES", app.filesDir.path))
            if (words[0].startsWith("@")) event(words[0].drop(1), words.drop(1)) else call(line, words[0], words[1], words.drop(2))
            pending.removeAll { (label, promise) -> promise.result?.also { println("  $label: $it") } != null }
        }
        pending.forEach { (label, _) -> println("  $label: still pending") }
    }

    private fun call(line: String, moduleName: String, methodName: String, args: List<String>) {
        val module = modules[moduleName] ?: error("no module $moduleName")
        val method = module.javaClass.declaredMethods.first {
            it.name == methodName && !it.isSynthetic && it.parameterCount in listOf(args.size, args.size + 1)
        }.apply { isAccessible = true }
        val promise = Settled()
        val values = method.parameterTypes.mapIndexed { i, type ->
            if (type == Promise::class.java) promise else value(args[i], type)
        }
        method.invoke(module, *values.toTypedArray())
        settle { promise.result != null }
        awaitWork()
        if (method.parameterTypes.lastOrNull() == Promise::class.java) {
            promise.result?.let { println("  $it") } ?: pending.add(line to promise).also { println("  pending") }
        }
        shadowOf(app).nextStartedActivity?.let { println("  started activity: $it ${it.data}") }
    }

    private fun event(name: String, args: List<String>) {
        val pm = shadowOf(app.packageManager)
        when (name) {
            // App Center Distribute reports a release (its JSON, as its server gives it).
            "release" -> app.onReleaseAvailable(activity, ReleaseDetails::class.java
                .getDeclaredMethod("parse", String::class.java).apply { isAccessible = true }
                .invoke(null, args[0]) as ReleaseDetails)
            // The app's download of its .so libraries: a zip with one folder per ABI.
            "soZip" -> ZipOutputStream(FileOutputStream(File(app.filesDir, Constants.SO_LIBS_ZIP_FILE_NAME))).use { zip ->
                for (path in args) {
                    zip.putNextEntry(ZipEntry(Constants.DEVICE_ARCHITECTURE + "/" + File(path).name))
                    zip.write(File(path).readBytes())
                }
            }
            // The app's signing certificate (hex of its bytes).
            "certificate" -> pm.getInternalMutablePackageInfo(app.packageName).apply {
                val certificate = listOf(Signature(args[0]))
                signatures = certificate.toTypedArray()
                signingInfo = SigningInfo().also { shadowOf(it).setSignatures(signatures) }
            }
            // Another app installed by the user; "upi" makes it answer upi://pay.
            "install" -> {
                val info = ApplicationInfo().apply { packageName = args[0]; nonLocalizedLabel = args[1] }
                pm.installPackage(PackageInfo().apply { packageName = args[0]; applicationInfo = info })
                if (args.getOrNull(2) == "upi") pm.addResolveInfoForIntent(
                    Intent().setData(Uri.parse("upi://pay")),
                    ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = args[0]; applicationInfo = info } })
            }
            // The phone number picker's answer: a number, or a result code (1001 none of the above).
            "pickerResult" -> {
                val request = shadowOf(activity).lastIntentSenderRequest ?: error("no picker was started")
                val number = args[0].takeIf { it.startsWith("+") }
                val data = Intent().apply { number?.let { putExtra("com.google.android.gms.credentials.Credential", Credential.Builder(it).build()) } }
                context.onActivityResult(activity, request.requestCode,
                    if (number != null) Activity.RESULT_OK else args[0].toInt(), data)
            }
            // Play services' SMS_RETRIEVED broadcast: the message, or its timeout.
            "sms", "smsTimeout" -> activity.sendBroadcast(Intent(RNSmsRetrieverBroadcastReceiver.SMS_RETRIEVED_ACTION)
                .putExtra(RNSmsRetrieverBroadcastReceiver.EXTRA_STATUS, Status(if (name == "sms") CommonStatusCodes.SUCCESS else CommonStatusCodes.TIMEOUT))
                .putExtra(RNSmsRetrieverBroadcastReceiver.EXTRA_SMS_MESSAGE, args.getOrNull(0)),
                "com.google.android.gms.auth.api.phone.permission.SEND")
            // The device's last fix on the network and GPS providers, the location permissions granted.
            "location" -> {
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                val locations = shadowOf(app.getSystemService(LocationManager::class.java))
                for (provider in listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)) {
                    locations.setProviderEnabled(provider, true)
                    locations.setLastKnownLocation(provider, Location(provider).apply { latitude = args[0].toDouble(); longitude = args[1].toDouble() })
                }
            }
            "background" -> { context.onHostPause(); controller.pause().stop() }
            "foreground" -> { controller.start().resume(); context.onHostResume(activity) }
            else -> error("no host event $name")
        }
        settle { false }
        awaitWork()
    }

    /** Runs the main looper's due and delayed work (the process lifecycle waits 700 ms). */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 2_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < deadline)
    }

    private fun awaitWork() {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            val infos = WorkManager.getInstance(app).getWorkInfosByTag(RunningStateTracker.CHAIN_NAME).get()
            if (infos.all { it.state.isFinished }) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("  (the SDK's work did not finish)")
    }

    companion object {
        private val gson = Gson()

        fun show(value: Any?): String = if (value is String) value else gson.toJson(value)

        /** Words of a line; "..." keeps spaces. */
        fun tokens(line: String): List<String> =
            Regex("\"((?:[^\"\\\\]|\\\\.)*)\"|(\\S+)").findAll(line)
                .map { it.groups[1]?.value?.replace("\\\"", "\"") ?: it.value }.toList()

        fun value(word: String, type: Class<*>): Any? = when {
            word == "null" -> null
            type == Boolean::class.javaObjectType || type == Boolean::class.javaPrimitiveType -> word.toBoolean()
            type == Int::class.javaObjectType || type == Int::class.javaPrimitiveType -> word.toInt()
            else -> word
        }
    }
}
