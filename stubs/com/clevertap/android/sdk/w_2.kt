// Stand-in for CleverTap's storage helper (not served here): booleans kept in the app's preferences.
package com.clevertap.android.sdk

import android.content.Context

object w_2 {
    private const val STORE = "clevertap_store"

    @JvmStatic
    fun o(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit()
    }

    @JvmStatic
    fun a(context: Context, key: String, defaultValue: Boolean): Boolean =
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getBoolean(key, defaultValue)
}
