/*
 * Named link with optional request headers.
 */
package knf.work.tools.decoder

data class Quality(
    val name: String,
    val link: String,
    val headers: Map<String, String> = mapOf()
) {
    /**
     * Alternates keys and values, so {A=1} becomes [A, 1].
     */
    fun headersList() = headers.entries
        .flatMap { listOf(it.key, it.value) }
        .toTypedArray()
}
