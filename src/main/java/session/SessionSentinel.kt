package session

/**
 * The id that stands for "no session given": SessionIdStore never stores it.
 */
object SessionSentinel {
    private const val DEFAULT_ID = "DEFAULT_SESSION_ID"

    @JvmStatic
    fun sessionId(): String = DEFAULT_ID
}
