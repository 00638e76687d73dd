// Stand-in for the media module's playback state enum that PlaybackStateMapping maps to.
package m3

enum class c_2 { None, Ended, Error, Paused, Playing, Ready, Stopped, Buffering, Loading }
