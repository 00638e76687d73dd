package config

import android.content.Context
import java.util.Properties

/**
 * The SDK's settings for one build env (dev or prod), from fraudsdk.properties beside the classes;
 * a missing key reads as null.
 */
class ConfigReader(private val context: Context, private val buildEnv: String) {

    fun read(key: String): String? = settings.getProperty("$buildEnv.$key")

    companion object {
        private val settings: Properties by lazy {
            Properties().apply {
                ConfigReader::class.java.getResourceAsStream("/fraudsdk.properties")?.use { load(it) }
            }
        }
    }
}
