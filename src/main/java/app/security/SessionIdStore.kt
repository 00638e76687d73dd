/*
 * Persists a list of session ids as a JSON array string in a private SharedPreferences file.
 * addSessionId reads the current list and appends the id only when it is neither
 * SessionSentinel.sessionId() nor already present. It then writes the whole list back with a
 * synchronous commit. clearSessionIds stores null, which removes the entry, so getSessionIds then
 * returns an empty list.
 */
package app.security

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.GsonBuilder
import session.SessionSentinel

class SessionIdStore(private val context: Context) {

    private val preferenceKey = "FD_APP_SESSION_ID_PRERENCE_KEY"
    private val sessionIdsKey = "FD_APP_SESSION_IDS"

    private val preferences: SharedPreferences =
        context.getSharedPreferences(this.preferenceKey, Context.MODE_PRIVATE)


    fun addSessionId(sid: String) {
        val sessionIds = getSessionIds()

        if (sid != SessionSentinel.sessionId()) {
            if (!sessionIds.contains(sid)) {
                sessionIds.add(sid)
                val serializedIds = GsonBuilder().serializeNulls().create()
                        .toJson(sessionIds)

                serializedIds ?: return

                preferences.edit().let {
                    it.putString(sessionIdsKey, serializedIds)
                    it.commit()
                }
            }
        }
    }

    fun clearSessionIds() {
        preferences.edit().let {
            it.putString(sessionIdsKey, null)
            it.commit()
        }
    }

    /**
     * Returns a new mutable list on each call, so changes to it do not reach storage unless
     * addSessionId writes the list back.
     */
    fun getSessionIds(): MutableList<String> {
        val serializedIds = preferences.getString(this.sessionIdsKey, null)

        serializedIds?.let {
            return GsonBuilder().serializeNulls().create()
                    .fromJson(it,
                            ArrayList<String>()::class.java)
        }

        return mutableListOf()
    }
}
