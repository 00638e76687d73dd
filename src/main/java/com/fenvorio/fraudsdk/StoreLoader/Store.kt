/*
 * Wraps an application Context so its package manager and package name can be read, and declares
 * two native validation functions that the 'fraudsdk' library implements. The companion object
 * loads that library when the class is initialized, before any Store is built, so the external
 * methods can be called on any instance. Both functions take the same seven strings and return
 * Any.
 */
package com.fenvorio.fraudsdk.StoreLoader

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.annotation.Keep

@Keep
class Store(appContext: Context): ContextWrapper(appContext) {

    /**
     * Kept as a separate public, mutable property; reassigning it does not change the base context
     * that ContextWrapper uses for packageManager and packageName.
     */
    var context: Context = appContext

    fun getPackgeManager(): PackageManager? {
        return this.packageManager
    }

    fun getPackgeName(): String? {
        return this.packageName
    }

    external fun startAPKvalidation(
        releaseVersion: String, sdkVersion: String, workerSessionId: String, brand: String,
        url: String, hmacKey: String, accessKey: String
    ): Any

    external fun startSDKvalidation(
        releaseVersion: String, sdkVersion: String, workerSessionId: String, brand: String,
        url: String, hmacKey: String, accessKey: String
    ): Any

    companion object {
        // Loads the native 'fraudsdk' library when this class is initialized.
        init {
            System.loadLibrary("fraudsdk")
        }
    }
}
