// Stand-in for the track player module's playback state enum (not served here) that PlaybackStateMapping maps to.
package com.doublesymmetry.trackplayer.model

enum class State { None, Ended, Error, Paused, Playing, Ready, Stopped, Buffering, Loading }
