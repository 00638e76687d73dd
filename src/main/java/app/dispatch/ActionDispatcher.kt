/*
 * Delivers an Action to an ActionTarget. execute passes the value of a SuccessAction to onSuccess
 * and the value of a FailureAction to onFailure, and does nothing for any other Action. Factory
 * builds these dispatchers.
 */
package app.dispatch

import action.Action
import action.FailureAction
import action.SuccessAction

internal class ActionDispatcher(private val target: ActionTarget, private val action: Action): Dispatcher {

    override fun execute() {
        if (this.action is SuccessAction) {
            this.target.onSuccess(this.action.value())
        } else if (this.action is FailureAction) {
            this.target.onFailure(this.action.value())
        }
    }

    class Factory: Dispatcher.DispatcherFactory {
        override fun create(target: ActionTarget, action: Action): Dispatcher {
            return ActionDispatcher(target, action)
        }

        /**
         * Every Factory instance equals every other one, and hashCode uses the class so it stays
         * consistent with equals.
         */
        override fun equals(other: Any?): Boolean {
            return other is Factory
        }

        override fun hashCode(): Int {
            return Factory::class.java.hashCode()
        }
    }
}
