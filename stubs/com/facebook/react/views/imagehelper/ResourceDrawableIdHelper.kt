// Stand-in for React Native's ResourceDrawableIdHelper: finds a drawable of the app by name.
package com.facebook.react.views.imagehelper

import android.content.Context
import java.util.Locale

class ResourceDrawableIdHelper private constructor() {

    /** 0 when the name is empty or names no drawable; a number is taken as the id itself. */
    fun getResourceDrawableId(context: Context, name: String?): Int {
        if (name.isNullOrEmpty()) return 0
        val resourceName = name.lowercase(Locale.ROOT).replace("-", "_")
        return resourceName.toIntOrNull()
            ?: context.resources.getIdentifier(resourceName, "drawable", context.packageName)
    }

    companion object {
        private val instance = ResourceDrawableIdHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
