/*
 * Pairs a list of qualities with a validity flag, valid by default.
 */
package knf.work.tools.decoder

data class DecodeResult(
    val qualities: List<Quality> = listOf(),
    val isValid: Boolean = true
) {
    constructor(isValid: Boolean) : this(emptyList(), isValid)
}
