package action

/**
 * An outcome that a Dispatcher hands to its ActionTarget.
 */
interface Action {
    fun value(): Any?
}

class SuccessAction(private val value: Any?) : Action {
    override fun value() = value
}

class FailureAction(private val value: Any?) : Action {
    override fun value() = value
}
