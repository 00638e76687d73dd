// Stand-in for the device fingerprint library's factory (not served here): gives a fingerprinter.
package z7

import android.content.Context

object f_2 {
    @JvmStatic
    fun a(context: Context): e_2 = e_2(context.applicationContext ?: context)
}
