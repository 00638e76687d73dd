/*
 * Runs the fraud SDK end to end under Robolectric, with WorkManager on a synchronous executor and
 * a local HTTP server at the dev base URL. The server answers /v2/hmac with keys and activation
 * flags, and records every other request body by path. It answers 401 with no body when the
 * accessKey header does not match the env the test selects. Each test starts the SDK through the
 * React wrapper or FraudDetectionBootup and waits in awaitRun until all work tagged with the chain
 * name has finished. It then checks the stored data and the posted bodies.
 */
package app

import android.Manifest
import android.content.pm.Signature
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Base64
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.fenvorio.fraudsdk.FraudDetectionBootup
import com.fenvorio.fraudsdk.RNWrapper
import com.fenvorio.fraudsdk.USER_LOCATION_TYPE
import com.fenvorio.fraudsdk.WORKER_MANAGER_STATUS
import com.fenvorio.fraudsdk.WORKER_STATUS
import com.fenvorio.fraudsdk.workmanager.RunningStateTracker
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import config.ConfigReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.net.InetSocketAddress
import java.net.URI
import java.security.MessageDigest
import java.util.Arrays
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class FraudSdkTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Synchronized because the server's handler thread writes entries while the test thread reads
     * them.
     */
    private val posts = Collections.synchronizedMap(mutableMapOf<String, String>())
    private lateinit var server: HttpServer
    /**
     * Sent as all three activation flags in the hmac answer. Setting it makes the SDK post the
     * /apksig and /sdksig HMACs.
     */
    private var activate = false
    // The server is started for one env: it refuses the other env's access key.
    private var env = "dev"

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // The prod-env test expects its requests to reach this same server, so only the access key
        // check tells the two envs apart.
        val url = URI(ConfigReader(context, "dev").read("baseurl")!!)
        server = HttpServer.create(InetSocketAddress(url.host, url.port), 0)
        server.createContext("/") { ex ->
            val allowed = ex.requestHeaders.getFirst("accessKey") == ConfigReader(context, env).read("accessKey")
            val body = if (!allowed) ""
            else if (ex.requestURI.path == "/v2/hmac")
                """{"hmk":"hk","requestId":"r","mk":"mk-secret","activateASV_C":$activate,"activateACHV_C":$activate,"activateACHV":$activate}"""
            else {
                posts[ex.requestURI.path] = ex.requestBody.readBytes().decodeToString(); ""
            }
            val bytes = body.toByteArray()
            // A length of -1 means no response body, which is also what a refused request gets.
            ex.sendResponseHeaders(if (allowed) 200 else 401, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
            ex.close()
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun awaitRun() {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            // Returns only when at least one item exists, so it cannot pass before the chain is
            // enqueued. isFinished covers succeeded, failed and cancelled work.
            val infos = WorkManager.getInstance(context).getWorkInfosByTag(RunningStateTracker.CHAIN_NAME).get()
            if (infos.isNotEmpty() && infos.all { it.state.isFinished }) return
            Thread.sleep(50)
        }
        throw AssertionError("the SDK's work did not finish")
    }

    /**
     * The same settling promise as in the modules test. Here start and get settle before
     * returning, as the immediate reads of value show.
     */
    private class Settled : Promise {
        var value: Any? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String?, message: String?) { value = "rejected $code $message" }
        override fun reject(code: String?, message: String?, throwable: Throwable?) { value = "rejected $code $message" }
        override fun reject(throwable: Throwable?) { value = "rejected $throwable" }
        override fun reject(message: String?) { value = "rejected $message" }
    }

    @Test
    fun aDevStartRunsTheWholeChainAndUploadsThePackages() {
        // Coarse location plus a last known network fix of 12.97, 77.59 is what the stored
        // userLocation must report as available.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(context.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 12.97; longitude = 77.59 })
        val sdk = RNWrapper(ReactApplicationContext(context))
        // start resolves at once with the stored data as JSON that holds the user id. The workers
        // run afterwards, and awaitRun waits for them.
        val started = Settled().also { sdk.start("u1", "s1", "dev", false, it) }
        assertTrue(started.value as String, (started.value as String).contains("\"userId\":\"u1\""))
        awaitRun()

        val data = FraudDetectionBootup(context).fromJson(Settled().also { sdk.get(it) }.value as String)
        assertEquals(WORKER_MANAGER_STATUS.SUCCESS, data.workManagerStatus)
        assertEquals("hk", data.hmacKey)
        assertEquals(listOf("s1"), data.appSessionIds)
        // No detail may be left pending. Each one either succeeded or recorded an error.
        for (detail in listOf(data.networkDetails, data.emulatorParams, data.isRooted, data.deviceDetails,
                data.userLocation, data.apkSignature, data.deviceFingerprint, data.appCodeHashString, data.appCloningDetails)) {
            assertNotEquals(WORKER_STATUS.PENDING, detail.workerStatus)
            assertTrue(detail.toString(), detail.workerStatus == WORKER_STATUS.SUCCEEDED || detail.error != null)
        }
        assertEquals(WORKER_STATUS.SUCCEEDED, data.deviceFingerprint.workerStatus)
        assertEquals(USER_LOCATION_TYPE(12.97, 77.59, true), data.userLocation.result)

        // The package list reaches the server encrypted with the mk it gave.
        val upload = JsonParser.parseString(posts["/analytics"]!!).asJsonObject
        // Decrypts as a receiver of the upload would. The AES key is the first 16 bytes of the
        // SHA-1 of the mk the server sent, used in ECB mode with PKCS5 padding, over data
        // Base64-encoded without padding.
        val key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest("mk-secret".toByteArray()), 16)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES")) }
        val plain = String(cipher.doFinal(Base64.decode(upload["data"].asString, Base64.NO_PADDING)))
        assertTrue(plain, plain.contains("\"userId\":\"u1\"") && plain.contains("SUCCEEDED"))
        // With the validations off the native library is not used.
        assertEquals(null, posts["/apksig"] ?: posts["/sdksig"])
    }

    @Test
    fun turnedOnValidationsPostTheHmacOfTheCertificateAndTheAppCode() {
        activate = true
        // A tiny certificate is used as the signature, so its expected HMAC can be computed right
        // here.
        val certificate = byteArrayOf(0x30, 0x03, 0x02, 0x01, 0x07)
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(Signature(certificate))
        val apk = File(context.cacheDir, "app.apk")
        // The fake APK holds two dex entries and one non-code entry. The expected code HMAC covers
        // "dex-one" then "dex-two", joined in entry order, and leaves the res entry out.
        ZipOutputStream(FileOutputStream(apk)).use { zip ->
            zip.putNextEntry(ZipEntry("classes.dex")); zip.write("dex-one".toByteArray())
            zip.putNextEntry(ZipEntry("res/a.xml")); zip.write("not code".toByteArray())
            zip.putNextEntry(ZipEntry("classes2.dex")); zip.write("dex-two".toByteArray())
        }
        context.applicationInfo.sourceDir = apk.path
        FraudDetectionBootup(context).invokeFraudSdk("u1", "s1", "dev", false)
        awaitRun()

        // HMAC-SHA256 keyed with the hmk from the server's answer, encoded as Base64 without line
        // wraps or padding.
        fun hmac(data: ByteArray) = Base64.encodeToString(Mac.getInstance("HmacSHA256")
            .apply { init(SecretKeySpec("hk".toByteArray(), "HmacSHA256")) }.doFinal(data), Base64.NO_WRAP or Base64.NO_PADDING)
        val apkSig = JsonParser.parseString(posts["/apksig"]!!).asJsonObject
        assertEquals(hmac(certificate), apkSig["data"].asString)
        assertEquals("fenralin", apkSig["brand"].asString)
        assertEquals(hmac("dex-onedex-two".toByteArray()), JsonParser.parseString(posts["/sdksig"]!!).asJsonObject["data"].asString)
    }

    @Test
    fun aResumeAfterAStopRunsTheSdkAgainForTheStoredSession() {
        val fd = FraudDetectionBootup(context)
        fd.invokeFraudSdk("u1", "s1", "dev", false)
        awaitRun()
        val first = fd.loadStoredData().workerSessionId
        val owner = object : LifecycleOwner {
            private val registry = LifecycleRegistry(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        // A resume with no stop before it starts no new run, so the worker session id is
        // unchanged.
        fd.onResume(owner)
        assertEquals(first, fd.loadStoredData().workerSessionId)
        // A stop followed by a resume does start a run. It gets a new worker session id but keeps
        // the stored app session ids.
        fd.onStop(owner)
        fd.onResume(owner)
        awaitRun()
        val again = fd.loadStoredData()
        assertNotEquals(first, again.workerSessionId)
        assertEquals(WORKER_MANAGER_STATUS.SUCCESS, again.workManagerStatus)
        assertEquals(listOf("s1"), again.appSessionIds)
    }

    @Test
    fun aStartWithARefusedAccessKeyFailsAndItsKeptReportIsResent() {
        val fd = FraudDetectionBootup(context)
        // The server checks the dev access key, so the prod key is refused. The run fails, and its
        // error report is refused too.
        fd.invokeFraudSdk("u1", "s1", "prod", false)
        awaitRun()
        val failed = fd.loadStoredData()
        assertEquals(WORKER_MANAGER_STATUS.FAILED, failed.workManagerStatus)
        // The report is refused too, so it is kept until a start that the server takes.
        assertNull(posts["/error"])
        // A later dev start sends the kept report, which carries the 401 and the failed run's
        // session id. It is checked right after the call, without waiting for the work.
        fd.invokeFraudSdk("u1", "s1", "dev", false)
        assertTrue(posts["/error"]!!, posts["/error"]!!.contains("401") && posts["/error"]!!.contains(failed.workerSessionId))
    }

    @Test
    fun withMemDumpOnTheThirdSuccessfulStartSkipsTheWorkersAndPostsTheMemoryDump() {
        env = "prod"
        val fd = FraudDetectionBootup(context)
        // Two successful prod runs leave the success counter at 2.
        repeat(2) { fd.invokeFraudSdk("u1", "s1", "prod", false); awaitRun() }
        val second = fd.loadStoredData()
        assertEquals(2, second.successCounter)

        // The third start enqueues no workers but posts a memory dump without blocking. The test
        // idles the main looper and polls for the post for up to ten seconds.
        fd.invokeFraudSdk("u1", "s1", "prod", false)
        shadowOf(Looper.getMainLooper()).idle()
        val deadline = System.currentTimeMillis() + 10_000
        while (posts["/memdump"] == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val dump = JsonParser.parseString(posts["/memdump"]!!).asJsonObject
        assertEquals(second.installationId, dump["installationId"].asString)
        assertTrue(dump.toString(), dump["no_workers"].asJsonObject["heapUsageVector"].asJsonArray.size() > 0)
        // No new run: the stored data is the second run's, its counter saved as 3.
        val third = fd.loadStoredData()
        assertEquals(second.workerSessionId, third.workerSessionId)
        assertEquals(3, third.successCounter)
    }
}
