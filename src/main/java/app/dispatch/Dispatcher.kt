/*
 * Declares a runnable Dispatcher and a factory that builds one from a target and an Action, with
 * ActionDispatcher.Factory as the shared default.
 */
package app.dispatch

import action.Action

interface Dispatcher {
    fun execute()

    interface DispatcherFactory {
        fun create(target: ActionTarget, action: Action): Dispatcher

        companion object FactoryHolder {
            @JvmField
            val defaultFactory: DispatcherFactory = ActionDispatcher.Factory()
        }
    }
}
