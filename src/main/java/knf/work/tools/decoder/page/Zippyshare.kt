/*
 * Loads the Zippyshare page through Unpacker.getHtml on the main dispatcher. It then joins the
 * part of the link before /v/ with the download button's href.
 */
package knf.work.tools.decoder.page

import android.content.Context
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import knf.work.tools.decoder.Unpacker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.jsoup.Jsoup

class Zippyshare : BasePage {

    override fun canDecode(link: String): Boolean = link.contains("zippyshare.com")

    override suspend fun decode(context: Context, link: String): DecodeResult {
        val pageHtml = runBlocking(Dispatchers.Main) {
            Unpacker.getHtml(context, link)
        }
        // A page without a#dlbutton throws IllegalStateException; a blank href gives a failed
        // result.
        val downloadLink = checkNotNull(Jsoup.parse(pageHtml).select("a#dlbutton").first())
            .attr("href").let {
                if (it.isNotBlank())
                    link.substringBefore("/v/") + it
                else null
            } ?: return DecodeResult(false)
        return DecodeResult(listOf(Quality("default", downloadLink)))
    }

}
