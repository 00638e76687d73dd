package app.playback

import f3.f_2
import m3.c_2

/**
 * The when has no else branch, so every f_2 value must be listed here or this stops compiling.
 */
fun f_2.toPlaybackState() =
    when (this) {
        f_2.IDLE -> c_2.None
        f_2.ENDED -> c_2.Ended
        f_2.ERROR -> c_2.Error
        f_2.PAUSED -> c_2.Paused
        f_2.PLAYING -> c_2.Playing
        f_2.READY -> c_2.Ready
        f_2.STOPPED -> c_2.Stopped
        f_2.BUFFERING -> c_2.Buffering
        f_2.LOADING -> c_2.Loading
    }
