package com.fenvorio.fraudsdk.StoreLoader

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.annotation.Keep

@Keep
class Store(appContext: Context): ContextWrapper(appContext) {

    var context: Context = appContext

    fun getPackgeManager(): PackageManager? {
        return this.packageManager
    }

    fun getPackgeName(): String? {
        return this.packageName
    }

    /**
     * Bodies come from the native fraudsdk library loaded in the companion init.
     */
    external fun startAPKvalidation(
        str1: String, str2: String, str3: String, str4: String, str5: String, str6: String, str7: String
    ): Any

    external fun startSDKvalidation(
        str1: String, str2: String, str3: String, str4: String, str5: String, str6: String, str7: String
    ): Any

    companion object {
        // Loads the native 'fraudsdk' library when this class is initialized.
        init {
            // Runs once on class initialization, before any instance exists; a missing library
            // fails here with UnsatisfiedLinkError.
            System.loadLibrary("fraudsdk")
        }
    }
}
