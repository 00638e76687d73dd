/*
 * Turns the app's signing certificates into one SHA-256 Base64 string. getAppSignature fetches the
 * signers for its own package. checkCertificate appends each certificate's SHA-1 digest, signature
 * value and issuer name to the package name, and sha256Base64 hashes that text. After the first
 * success the result is cached on the instance. Every step appends a marker to debugLog, and a
 * failure is rethrown as a plain Exception whose message is that trail plus the stack trace, so
 * the message shows how far the run got.
 */
package app.fraud

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

@Suppress("DEPRECATION")
class SignatureChecker(context: Context?) : ContextWrapper(context) {
    /**
     * Stays null until a hash is computed. The marker returned when no signatures are found is not
     * cached, so later calls try again.
     */
    private var cachedSignature: String? = null
    private val algorithm = "SHA-256"
    private var packageName: String? = null
    /**
     * Never cleared, so the trail covers every call on this instance, including earlier successful
     * runs and cached returns.
     */
    private var debugLog:String = ""

    fun getAppSignature(): String? {
        debugLog += "Started -> "
        cachedSignature?.let { return it }
        val appPackageName = getPackageName()
        packageName = appPackageName

        try {
            val signatures: Array<Signature>? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val signers = packageManager.getPackageInfo(
                        appPackageName,
                        PackageManager.GET_SIGNING_CERTIFICATES
                    ).signingInfo?.apkContentsSigners
                    debugLog += " PackageManager.GET_SIGNING_CERTIFICATES -> "
                    signers
                } else {
                    val signers = packageManager.getPackageInfo(
                        appPackageName,
                        PackageManager.GET_SIGNATURES
                    ).signatures
                    debugLog += " PackageManager.GET_SIGNATURES -> "
                    signers
                }

            // Neither source yielded a certificate, so a fixed marker string is returned instead
            // of a hash.
            if (signatures == null || signatures.isEmpty()) {
                return "INAVALID_NO_SIGNATURE_FOUND"
            }

            // Check cert
            packageName = checkCertificate(signatures, packageName)

            // The packageName field now holds the joined text, not the package name. If
            // checkCertificate returns null, the hash and so the result are null. Example: one
            // certificate gives "com.example" followed by the 27-character digest, the signature
            // Base64 and the issuer DN.
            cachedSignature = sha256Base64(packageName)
        } catch (e: Exception) {
            throw   Exception(debugLog + e.stackTraceToString())
        }

        return cachedSignature
    }

    // Appends the digest, signature and issuer of every certificate to the package name
    private fun checkCertificate(signatures: Array<Signature>, packageName: String?): String? {
        debugLog += " CheckCertifcate: Called -> "

        // Each certificate extends the text in signer order, so the same certificates in another
        // order hash to a different value.
        var result = packageName
        for (signature in signatures) {
            val cert = getCertificate(signature) ?: return null

            val encodedDigest = encoded(cert, result)
            val sig = getSig(cert, result)
            val issuerName = name(cert, result)

            result = "$result$encodedDigest$sig$issuerName"
        }

        debugLog += " CheckCertifcate: Done -> "

        return result
    }

    private fun getCertificate(signature: Signature): X509Certificate? {
        debugLog += " getCertificate: Called -> "

        // The Signature's bytes are the encoded certificate that the X.509 factory parses below.
        var certInputStream = ByteArrayInputStream(signature.toByteArray())

        val certFactory = try {
            CertificateFactory.getInstance("X509")
        } catch (e: CertificateException) {
            debugLog += " getCertificate: CertificateException -> "
            throw   Exception(debugLog + e.stackTraceToString())
        }

        val cert = try {
            // A ClassCastException from this cast falls to the general Exception branch.
            certFactory.generateCertificate(certInputStream) as X509Certificate
        } catch (e: CertificateException) {
            debugLog += " getCertificate: CertificateException -> "
            throw   Exception(debugLog + e.stackTraceToString())

        } catch (e: Exception) {
            debugLog += " getCertificate: Exception -> "
            throw   Exception(debugLog + e.stackTraceToString())
        }

        debugLog += " getCertificate: Done -> "
        return cert
    }

    private fun sha256Base64(input: String?): String? {
        debugLog += " hash: called -> "
        if (input == null) return null

        try {
            // With SHA-256 the digest is 32 bytes, which is 43 Base64 characters without padding
            // or line wrapping.
            val md = MessageDigest.getInstance(algorithm)
            md.update(input.toByteArray(StandardCharsets.UTF_8))

            val hash = Base64.encodeToString(md.digest(), Base64.NO_PADDING or Base64.NO_WRAP)
            debugLog += " hash: Done -> "
            return hash
        } catch (e: NoSuchAlgorithmException) {
            debugLog += " hash: NoSuchAlgorithmException -> "
            throw   Exception(debugLog + e.stackTraceToString())
        } catch (e: Exception) {
            debugLog += " hash: Exception -> "
            throw   Exception(debugLog + e.stackTraceToString())
        }
    }

    private fun encoded(cert: X509Certificate, packageName: String?): String {
        debugLog += " encoded: called -> "

        try {
            // A SHA-1 digest of the certificate's DER encoding is 20 bytes, which is 27 Base64
            // characters without padding.
            val md = MessageDigest.getInstance("SHA1")
            val certificateDigest = md.digest(cert.encoded)

            val encodedDigest = Base64.encodeToString(certificateDigest, Base64.NO_PADDING or Base64.NO_WRAP)
            debugLog += " encoded: Done -> "
            return encodedDigest
        } catch (e: NoSuchAlgorithmException) {
            debugLog += " encoded:NoSuchAlgorithmException -> "
            throw   Exception(debugLog + e.stackTraceToString())
        } catch (e: CertificateEncodingException) {
            debugLog += " encoded:CertificateEncodingException -> "
            throw   Exception(debugLog + e.stackTraceToString())
        } catch (e: Exception) {
            debugLog += " encoded: Exception -> "
            throw   Exception(debugLog + e.stackTraceToString())
        }
    }

    private fun name(cert: X509Certificate, packageName: String?):String {
        try {
            debugLog += " name: Called -> "

            // The issuer DN's string form, not its binary encoding, is what goes into the hashed
            // text.
            val issuerName = cert.issuerDN.name
            debugLog += " name: Done -> "
            return issuerName
        }catch (e:Exception){
            debugLog += " name: Exception -> "

            throw Exception(debugLog + e.stackTraceToString())
        }
    }

    private fun getSig(cert: X509Certificate, packageName: String?):String? {
        debugLog += " getSig: Called -> "

        try {
            // Encodes the certificate's own signature value, the issuer's signature over it,
            // without padding or line breaks.
            val sig = Base64.encodeToString(cert.signature.clone(), Base64.NO_PADDING or Base64.NO_WRAP)
            debugLog += " getSig: Done -> "
            return sig
        }catch (e:Exception){
            debugLog += " getSig: Exception -> "
            throw Exception(debugLog + e.stackTraceToString())
        }
    }
}
