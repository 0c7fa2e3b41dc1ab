/*
 * Named on/off flag; the data class supplies equality and copy.
 */
package app.gate

data class GateKeeper (
    val name: String,
    val value: Boolean
)
