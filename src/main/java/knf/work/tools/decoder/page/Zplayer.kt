/*
 * Unpacks the zplayer page on the IO dispatcher and returns the first matching stream URL as a
 * single "default" Quality.
 */
package knf.work.tools.decoder.page

import android.content.Context
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import knf.work.tools.decoder.Unpacker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class Zplayer : BasePage {

    /**
     * Only http or https URLs on an sN.zplayer.live host match, with a path made of word
     * characters, slashes, dots and commas.
     */
    private val linkPattern = Regex("file:\"(https?:\\/\\/s\\d+\\.zplayer\\.live[\\w\\/\\.,]*[mpu348]*)\"")


    override fun canDecode(link: String): Boolean = link.contains("zplayer.live")

    override suspend fun decode(context: Context, link: String): DecodeResult {
        val html = runBlocking(Dispatchers.IO) { Unpacker.unpack(link) }
        // If there is no match, !! throws NullPointerException instead of returning a failed
        // result.
        val (videoUrl) = linkPattern.find(html)!!.destructured
        return DecodeResult(listOf(Quality("default", videoUrl)))
    }

}
