package errors

/**
 * An exception as text: its type, message and stack trace.
 */
object ExceptionFormatter {
    @JvmStatic
    fun format(e: Throwable): String = e.stackTraceToString()
}
