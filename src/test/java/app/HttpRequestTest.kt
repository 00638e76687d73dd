/*
 * Runs the HTTP request handler against a local JDK HttpServer on a free loopback port. The
 * server's single handler picks a status and body by path and records each request in seen. The
 * tests check the key request's path and parsing, how post failures surface, that the native and
 * mem-dump posts leave one idle pooled connection, and the HMAC encoding. Robolectric supplies the
 * Android classes the handler needs, and each test gets a fresh server that is stopped after it.
 */
package app

import com.fenvorio.fraudsdk.MEM_DUMP_DATA
import com.fenvorio.fraudsdk.helpers.Encrypt
import com.fenvorio.fraudsdk.helpers.HttpRequestHandler
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {
    /**
     * Holds one "METHOD URI accessKey" entry per request, so tests can assert exactly which
     * requests went out.
     */
    private val seen = mutableListOf<String>()
    /**
     * Port 0 lets the system choose a free port, which base reads back after start.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            seen.add("${ex.requestMethod} ${ex.requestURI} ${ex.requestHeaders.getFirst("accessKey")}")
            // The key path echoes the request-id header into hmk, which shows the header was sent;
            // mk is a JSON null.
            val (code, body) = when (ex.requestURI.path) {
                "/v2/key" -> 200 to """{"hmk":"h-${ex.requestHeaders.getFirst("request-id")}","mk":null,"activateASV_C":true,"activateACHV_C":false,"activateACHV":true}"""
                "/undecryptable" -> 405 to ""
                "/taken" -> 200 to "taken"
                else -> 500 to ""
            }
            val bytes = body.toByteArray()
            // A length of -1 tells the JDK server there is no body; 0 would mean a chunked body.
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
            ex.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    @Test
    fun keyRequestGoesToTheVersionedPathAndIsParsed() {
        // Version 2 and path "/key" make the request go to /v2/key, as the seen assertion
        // confirms.
        val keys = HttpRequestHandler().gethmacKey("7", "req1", "brand", base, "/key", "ak", 2, false)
        assertEquals("h-req1", keys.hmacKey)
        // The JSON null for mk reaches the caller as the string "null".
        assertEquals("null", keys.mKey)
        assertTrue(keys.activateASV_C && keys.activateACHV && !keys.activateACHV_C)
        assertEquals(listOf("GET /v2/key ak"), seen)
    }

    @Test
    fun postErrorsAreTyped() {
        val handler = HttpRequestHandler()
        // A 405 surfaces as a fixed message; any other failing status, here 500, surfaces as a
        // message that contains the code.
        val undecryptable = runCatching { handler.post("$base/undecryptable", "{}", "r", "ak", false) }
        assertEquals("Server unable to decrypt message", undecryptable.exceptionOrNull()!!.message)
        assertTrue(runCatching { handler.post("$base/other", "{}", "r", "ak", false) }.exceptionOrNull()!!.message!!.contains("500"))
        // The native side's post reports failures as null, never by throwing.
        assertEquals(null, handler.postCpp("7", "2.0", "r", "b", "$base/other", "d", "ak"))
    }

    @Test
    fun nativeAndMemDumpPostsCloseTheirResponses() {
        val handler = HttpRequestHandler()
        // On success, postCpp returns the status code as text.
        assertEquals("200", handler.postCpp("7", "2.0", "r", "b", "$base/taken", "d", "ak"))
        handler.postMemDump("$base/taken", MEM_DUMP_DATA(), "r", "ak", false)
        // Each closed response gives its connection back, so the second post reuses the first's.
        val pool = (HttpRequestHandler::class.java.getDeclaredField("client").apply { isAccessible = true }
            .get(handler) as OkHttpClient).connectionPool
        // One connection in total, and that one idle, means both posts shared it and released it.
        assertEquals(1, pool.connectionCount())
        assertEquals(1, pool.idleConnectionCount())
    }

    @Test
    fun hmacIsUnpaddedBase64OfHmacSha256() {
        // RFC 4231 test case 2.
        val hmac = Encrypt.createHmacSha256("what do ya want for nothing?".toByteArray(), "Jefe")
        // The expected value is Base64 without '=' padding.
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM", hmac)
    }
}
