/*
 * Unpacks the page script with Unpacker.unpack and returns the file value that precedes the image
 * property as a single default Quality, or a failed result when the pattern is absent.
 */
package knf.work.tools.decoder.page

import android.content.Context
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import knf.work.tools.decoder.Unpacker

class Streamwish : BasePage {
    private val hlsPattern = Regex("file:\"(.*)\"\\}\\],image")
    override fun canDecode(link: String): Boolean =
        listOf("streamwish.to").any { link.contains(it) }

    override suspend fun decode(context: Context, link: String): DecodeResult {
        val real = Unpacker.unpack(link)
        return hlsPattern.find(real)?.let {
            DecodeResult(listOf(Quality("default", it.groupValues[1])))
        } ?: DecodeResult(false)
    }
}
