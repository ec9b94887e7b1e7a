/*
 * A video host's page: says which links it can read and turns one into its video qualities.
 */
package knf.work.tools.decoder

import android.content.Context

interface BasePage {
    fun canDecode(link: String): Boolean

    suspend fun decode(context: Context, link: String): DecodeResult
}
