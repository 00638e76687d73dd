/*
 * Reads the app's generated BuildConfig.DEBUG field by reflection and caches the answer for later
 * calls on the same instance.
 */
package app.fraud

import android.content.Context

class DebugFlagChecker(private val context: Context) {
    private var cachedDebug: Boolean? = null

    fun isDebugBuild(): Boolean? {
        try {

            cachedDebug?.let {
                return it
            }

            // A null from readBuildConfigField makes this cast throw, and the catch below rethrows
            // it wrapped. A missing class or field reads as false instead.
            var debugValue = readBuildConfigField(context, "DEBUG") as Boolean

            if (debugValue == true) {
                cachedDebug = debugValue
            } else {
                cachedDebug = false
            }
            return cachedDebug
        } catch (ex: Exception) {
            throw Exception(ex)
        }
    }

    fun readBuildConfigField(context: Context, fieldName: String?): Any? {
        return try {
            // The class is found only when BuildConfig lives in the runtime package name.
            val buildConfigClass = Class.forName(context.packageName + ".BuildConfig")
            val field = buildConfigClass.getDeclaredField(fieldName)
            field.isAccessible = true

            field.get(null)
        } catch (e: ClassNotFoundException) {
            false
        } catch (e: NoSuchFieldException) {
            false
        } catch (e: IllegalAccessException) {
            false
        } catch (exc: Exception) {
            println("FSDK debug err4:" + exc.printStackTrace())
            null
        }
    }
}
