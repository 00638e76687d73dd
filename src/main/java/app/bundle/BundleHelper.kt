/*
 * Reads typed values, drawable and raw resource ids, URIs and ratings out of a Bundle, and writes
 * ratings back into one. When a lookup finds no usable value it falls back to null, zero or a
 * caller default. The one exception is getUri, which throws on a blank string. Image-like entries
 * are nested Bundles whose "uri" string is resolved through ResourceDrawableIdHelper, where a
 * result of 0 means no drawable was found. getRating and putRating use one layout per rating
 * style: a boolean for heart and thumb ratings, a number for percentage and star ratings.
 */
package app.bundle

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.RatingCompat
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper
import java.util.Locale

object BundleHelper {
    /**
     * Any Number type (Int, Long, Float) is widened to Double, and a missing key or a non-numeric
     * value gives null. data must be non-null or the !! throws.
     */
    fun getDoubleOrNull(data: Bundle?, key: String?): Double? {
        val value = data!!.get(key)
        return if (value is Number) value.toDouble() else null
    }

    /**
     * Returns defaultIcon when the property is absent, is not a Bundle, or its uri names no
     * drawable (the helper returns 0).
     */
    fun resolveDrawableId(context: Context, options: Bundle, propertyName: String, defaultIcon: Int): Int {
        if (!options.containsKey(propertyName)) {
            return defaultIcon
        }

        val icon = options.getBundle(propertyName) ?: return defaultIcon

        val imageResource = ResourceDrawableIdHelper.getInstance().getResourceDrawableId(context, icon.getString("uri"))
        return if (imageResource != 0) imageResource else defaultIcon
    }

    /**
     * Same lookup as resolveDrawableId, with null as the fallback instead of a default icon.
     */
    fun resolveDrawableIdOrNull(context: Context, options: Bundle, propertyName: String): Int? {
        if (!options.containsKey(propertyName)) {
            return null
        }

        val icon = options.getBundle(propertyName) ?: return null

        val imageResource = ResourceDrawableIdHelper.getInstance().getResourceDrawableId(context, icon.getString("uri"))
        return if (imageResource != 0) imageResource else null
    }

    /**
     * Number values are truncated by toInt, so 2.9 gives 2.
     */
    fun getIntOrDefault(data: Bundle?, key: String?, defaultValue: Int): Int {
        val value = data!!.get(key)
        return if (value is Number) value.toInt() else defaultValue
    }

    fun getIntOrNull(data: Bundle?, key: String?): Int? {
        val value = data!!.get(key)
        return if (value is Number) value.toInt() else null
    }

    /**
     * A missing key or RATING_NONE gives an unrated rating of that style. Otherwise getBoolean and
     * getFloat fall back to true or 0 only when the stored value has another type. Any other
     * style, such as a star count, is passed to newStarRating as the style.
     */
    fun getRating(data: Bundle?, key: String?, ratingStyle: Int): RatingCompat? {
        return if (!data!!.containsKey(key) || ratingStyle == RatingCompat.RATING_NONE) RatingCompat.newUnratedRating(ratingStyle) else when (ratingStyle) {
            RatingCompat.RATING_HEART -> RatingCompat.newHeartRating(data.getBoolean(key, true))
            RatingCompat.RATING_THUMB_UP_DOWN -> RatingCompat.newThumbRating(data.getBoolean(key, true))
            RatingCompat.RATING_PERCENTAGE -> RatingCompat.newPercentageRating(data.getFloat(key, 0.0f))
            else -> RatingCompat.newStarRating(ratingStyle, data.getFloat(key, 0.0f))
        }
    }

    /**
     * Returns 0 when the key is missing, its value is not a Bundle, or its uri is empty.
     */
    fun getRawResourceId(context: Context, data: Bundle, key: String?): Int {
        if (!data.containsKey(key)) {
            return 0
        }

        val raw = data.get(key)
        if (raw !is Bundle) {
            return 0
        }

        var fname = raw.getString("uri")
        if (fname == null || fname.isEmpty()) {
            return 0
        }

        // Turns the uri into a resource-style name, so "My-Sound" becomes "my_sound". A purely
        // numeric uri such as "42" is taken as the id itself. Otherwise the name is looked up
        // among this package's raw resources, and getIdentifier gives 0 if nothing matches.
        fname = fname.lowercase(Locale.ROOT).replace("-", "_")
        return try {
            fname.toInt()
        } catch (e: NumberFormatException) {
            context.resources.getIdentifier(fname, "raw", context.packageName)
        }
    }

    /**
     * A String value is parsed as-is once blank text is rejected, and a Bundle value is turned
     * into a URI. Any other type gives null.
     */
    fun getUri(context: Context, data: Bundle?, key: String?): Uri? {
        if (!data!!.containsKey(key)) {
            return null
        }

        when (val value = data.get(key)) {
            is String -> {
                if (value.trim().isEmpty())
                    throw RuntimeException("The URL cannot be empty")
                return Uri.parse(value)
            }
            is Bundle -> {
                val url           = value.getString("uri")
                val imageResource = ResourceDrawableIdHelper.getInstance().getResourceDrawableId(context, url)
                return if (imageResource <= 0) {
                    Uri.parse(url)
                } else {
                    val resources = context.resources
                    Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(resources.getResourcePackageName(imageResource))
                        .appendPath(resources.getResourceTypeName(imageResource))
                        .appendPath(resources.getResourceEntryName(imageResource))
                        .build()
                }
            }
            else -> return null
        }
    }

    /**
     * An unrated rating writes nothing and leaves the key absent, and getRating reads an absent
     * key back as unrated. Percentage and star values are stored as Double.
     */
    fun putRating(data: Bundle, key: String?, rating: RatingCompat) {
        if (!rating.isRated) {
            return
        }

        when (rating.ratingStyle) {
            RatingCompat.RATING_HEART         -> data.putBoolean(key, rating.hasHeart())
            RatingCompat.RATING_THUMB_UP_DOWN -> data.putBoolean(key, rating.isThumbUp)
            RatingCompat.RATING_PERCENTAGE    -> data.putDouble(key, rating.percentRating.toDouble())
            else                              -> data.putDouble(key, rating.starRating.toDouble())
        }
    }
}
