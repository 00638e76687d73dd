/*
 * Receiver of a dispatched result, with separate success and failure callbacks.
 */
package app.dispatch

interface ActionTarget {
    fun onSuccess(value: Any?)

    fun onFailure(value: Any?)
}
