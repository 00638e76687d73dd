/*
 * Hashes the app's own code. It takes the installed APK path from the application info and opens
 * that file as a zip. It joins the bytes of every entry whose name starts with "classes" into one
 * buffer and passes that buffer to Hashing.hash. An IOException while reading gives null instead
 * of a hash.
 */
package app.fraud

import android.content.Context
import app.security.Hashing
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class ApkDexReader(private val appContext: Context) {

    fun getDexHash(): String? {
        return try {
            val path: String = appContext.applicationInfo.sourceDir

            // Loads the whole APK into memory, while extractDexBytes reopens the same path as a
            // zip.
            val readFileBytes = readFileBytes(path)
            val extractedDex = extractDexBytes(readFileBytes, path)
           extractedDex?.let { Hashing.hash(it) }
        } catch (e: Exception) {
            print(e.printStackTrace())
            null
        }
    }

    fun readFileBytes(filePath: String?): ByteArray? {
        return try {
            RandomAccessFile(filePath, "r").use { raf ->
                val buffer = ByteArray(raf.length().toInt())
                raf.readFully(buffer)
                buffer
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }
    }

    fun extractDexBytes(dexBytes: ByteArray?, path: String?): ByteArray? {
        return try {
            val zipFile = ZipFile(path)
            val entries = zipFile.entries()
            val dexbuffer = ByteArrayOutputStream()
            var entry: ZipEntry
            while (entries.hasMoreElements()) {
                entry = entries.nextElement()
                // Entries are appended in the order ZipFile.entries returns them, e.g. classes.dex
                // then classes2.dex, so the same bytes in another order give a different hash.
                if (entry.name.startsWith("classes")) {
                    val `is`: InputStream = zipFile.getInputStream(entry)
                    val data = ByteArray(16384)

                    //copy the entry contents
                    var count: Int
                    while (`is`.read(data, 0, data.size).also { count = it } != -1) {
                        dexbuffer.write(data, 0, count)
                    }
                    `is`.close()
                }
            }
            zipFile.close()
            dexbuffer.flush()
            dexbuffer.toByteArray()
        } catch (iOException: IOException) {
            iOException.printStackTrace()
            null
        }
    }


}
