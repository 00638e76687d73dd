/*
 * Resolves the given string resource ids once at construction and exposes the first four by
 * position, returning null when fewer ids were passed.
 */
package app.store

import android.content.Context

class ResourceStrings(private val context: Context, vararg sRID: Int) {
    private var strings = Array(sRID.size) { "" }

    init {
        for((i,res) in sRID.withIndex()){
            strings[i] = context.getString(res)
        }
    }

    fun getFirst(): String? {
        return strings.getOrNull(0)
    }

    fun getSecond(): String? {
        return strings.getOrNull(1)
    }

    fun getThird(): String? {
        return strings.getOrNull(2)
    }

    fun getFourth(): String? {
        return strings.getOrNull(3)
    }
}
