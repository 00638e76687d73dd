/*
 * Checks the per-env settings that ConfigReader reads, and FraudErrorReporter's keep-and-resend
 * behaviour. A report that cannot be sent is stored. restoreState then posts it to the /error
 * endpoint at the prod base URL, and only once, even when restoreState is called twice.
 */
package app

import app.quariria.FraudErrorReporter
import com.sun.net.httpserver.HttpServer
import config.ConfigReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class ErrorReportTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun settingsArePerEnvAndMissingOnesAreNull() {
        // Keys are looked up with the env as a prefix, so dev and prod read different entries.
        assertEquals("/hmac", ConfigReader(context, "dev").read("hMacPath"))
        assertEquals("prod-access-key", ConfigReader(context, "prod").read("accessKey"))
        assertNull(ConfigReader(context, "prod").read("missing"))
    }

    @Test
    fun aReportThatCannotBeSentIsKeptAndResentOnce() {
        // Nothing listens yet: the report is kept.
        FraudErrorReporter(context, "{}", "boom", "req-1").sendReport(false, "prod")

        val bodies = mutableListOf<String>()
        val url = URI(ConfigReader(context, "prod").read("baseurl")!!)
        // The server binds to the host and port of the prod base URL, so the reporter's requests
        // reach it. It records each body and answers 200 with no body.
        val server = HttpServer.create(InetSocketAddress(url.host, url.port), 0)
        server.createContext("/error") { ex ->
            bodies.add(ex.requestBody.readBytes().decodeToString())
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        server.start()
        try {
            FraudErrorReporter(context, null, null, null).restoreState("prod")
            // The second restore finds nothing left to send, so one body arrives in all.
            FraudErrorReporter(context, null, null, null).restoreState("prod")
        } finally {
            server.stop(0)
        }
        assertEquals(1, bodies.size)
        assertTrue(bodies[0], bodies[0].contains("\"error\":\"boom\"") && bodies[0].contains("\"requestId\":\"req-1\""))
    }
}
