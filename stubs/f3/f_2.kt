// Stand-in for the media player library's player state enum, with the values PlaybackStateMapping lists.
package f3

enum class f_2 { IDLE, ENDED, ERROR, PAUSED, PLAYING, READY, STOPPED, BUFFERING, LOADING }
