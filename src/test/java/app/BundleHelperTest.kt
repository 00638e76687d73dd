/*
 * Checks BundleHelper's typed access to Bundles under Robolectric. Numeric getters accept any
 * numeric entry and convert it. Ratings are read and written according to their style. Raw
 * resource ids, drawable ids and URIs are resolved either from a plain string or from a nested
 * bundle's uri entry.
 */
package app

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.RatingCompat
import app.bundle.BundleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BundleHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun numbersAreReadFromAnyNumericValue() {
        val data = Bundle().apply { putInt("i", 7); putDouble("d", 2.5); putString("s", "x") }
        assertEquals(2.5, BundleHelper.getDoubleOrNull(data, "d")!!, 0.0)
        // A double of 2.5 read as an Int truncates to 2. A string entry gives null rather than
        // throwing.
        assertEquals(2, BundleHelper.getIntOrNull(data, "d"))
        assertNull(BundleHelper.getIntOrNull(data, "s"))
        assertEquals(9, BundleHelper.getIntOrDefault(data, "missing", 9))
    }

    @Test
    fun ratingsFollowTheirStyleBothWays() {
        val data = Bundle().apply { putBoolean("heart", false); putFloat("stars", 3f) }
        assertFalse(BundleHelper.getRating(data, "heart", RatingCompat.RATING_HEART)!!.hasHeart())
        assertEquals(3f, BundleHelper.getRating(data, "stars", RatingCompat.RATING_5_STARS)!!.starRating, 0f)
        // A missing key still yields a rating object: unrated, in the requested style.
        assertFalse(BundleHelper.getRating(data, "missing", RatingCompat.RATING_PERCENTAGE)!!.isRated)

        val out = Bundle()
        // A percentage rating is stored as a double. An unrated rating writes no key at all, as
        // the containsKey check shows.
        BundleHelper.putRating(out, "p", RatingCompat.newPercentageRating(40f))
        BundleHelper.putRating(out, "none", RatingCompat.newUnratedRating(RatingCompat.RATING_HEART))
        assertEquals(40.0, out.getDouble("p"), 0.0)
        assertFalse(out.containsKey("none"))
    }

    @Test
    fun resourceIdsAndUris() {
        val raw = Bundle().apply { putBundle("sound", Bundle().apply { putString("uri", "42") }) }
        // A nested bundle whose uri string holds digits gives that number as the raw id. A missing
        // entry gives 0, and a missing drawable falls back to the given default of 5.
        assertEquals(42, BundleHelper.getRawResourceId(context, raw, "sound"))
        assertEquals(0, BundleHelper.getRawResourceId(context, Bundle(), "sound"))
        assertEquals(5, BundleHelper.resolveDrawableId(context, Bundle(), "icon", 5))

        val uris = Bundle().apply {
            putString("url", "https://example.org/a.mp3")
            putString("blank", " ")
            putBundle("asset", Bundle().apply { putString("uri", "file:///a.mp3") })
        }
        assertEquals(Uri.parse("https://example.org/a.mp3"), BundleHelper.getUri(context, uris, "url"))
        assertEquals(Uri.parse("file:///a.mp3"), BundleHelper.getUri(context, uris, "asset"))
        // A blank string is not treated as missing, because getUri throws on it.
        assertTrue(runCatching { BundleHelper.getUri(context, uris, "blank") }.isFailure)
    }
}
