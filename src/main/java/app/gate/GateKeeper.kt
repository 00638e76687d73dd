/*
 * Holds one named boolean gate value, and as a data class its equality compares both name and
 * value.
 */
package app.gate

data class GateKeeper (
    val name: String,
    val value: Boolean
)
