package app.playback

import com.doublesymmetry.kotlinaudio.models.AudioPlayerState
import com.doublesymmetry.trackplayer.model.State

/**
 * The when has no else branch, so every AudioPlayerState value must be listed here or this stops
 * compiling.
 */
fun AudioPlayerState.toPlaybackState() =
    when (this) {
        AudioPlayerState.IDLE -> State.None
        AudioPlayerState.ENDED -> State.Ended
        AudioPlayerState.ERROR -> State.Error
        AudioPlayerState.PAUSED -> State.Paused
        AudioPlayerState.PLAYING -> State.Playing
        AudioPlayerState.READY -> State.Ready
        AudioPlayerState.STOPPED -> State.Stopped
        AudioPlayerState.BUFFERING -> State.Buffering
        AudioPlayerState.LOADING -> State.Loading
    }
