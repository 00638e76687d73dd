/*
 * Contract for ending a call; implementations report success as Boolean.
 */
package telecom

interface CallEndHandler {
    fun endCall(): Boolean
}
