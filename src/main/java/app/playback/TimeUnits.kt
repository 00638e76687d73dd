/*
 * Converts between seconds and milliseconds: 1.5.toMillis() is 1500, and 1500.toSeconds() is 1.5.
 */
package app.playback

class TimeUnits {
    companion object {
        fun Number.toMillis() = (this.toDouble() * 1_000L).toLong()

        fun Number.toSeconds() = this.toDouble() / 1000
    }
}
