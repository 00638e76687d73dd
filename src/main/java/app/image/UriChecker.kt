/*
 * Decides whether a URI points at on-device data: null is not local, while a missing scheme or
 * host, a local scheme, or a loopback host is.
 */
package app.image

import android.content.ContentResolver
import android.net.Uri

fun isLocalUri(uri: Uri?): Boolean {
    if (uri == null) return false
    val scheme = uri.scheme
    val host = uri.host
    return scheme == null
            || scheme == ContentResolver.SCHEME_FILE // file://
            || scheme == ContentResolver.SCHEME_ANDROID_RESOURCE // android.resource://<pkg>/<id>
            || scheme == ContentResolver.SCHEME_CONTENT // content://
            || scheme == "rawresource"
            || scheme == "res"
            || host == null
            || host == "localhost"
            || host == "127.0.0.1"          // IPv4 loopback
            || host == "[::1]"
}
