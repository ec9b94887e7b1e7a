/*
 * Loads the page through Unpacker.getHtml on the main thread and returns the src of the first
 * video element that has one as a single default Quality.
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

class Udrop : BasePage {
    override fun canDecode(link: String): Boolean = link.contains("udrop.com")

    override suspend fun decode(context: Context, link: String): DecodeResult {
        val html = runBlocking(Dispatchers.Main) { Unpacker.getHtml(context, link) }
        val soup = Jsoup.parse(html)
        // With no video[src] element, the !! throws out of decode rather than returning a failed
        // result.
        return DecodeResult(listOf(soup.select("video[src]").first()!!.attr("src").let {
            Quality("default", it)
        }))
    }
}
