// Stand-in for KotlinAudio's player state enum (not served here), with the values PlaybackStateMapping lists.
package com.doublesymmetry.kotlinaudio.models

enum class AudioPlayerState { IDLE, ENDED, ERROR, PAUSED, PLAYING, READY, STOPPED, BUFFERING, LOADING }
