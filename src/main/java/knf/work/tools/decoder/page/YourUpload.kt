/*
 * Finds a vidcache MP4 link in the YourUpload page and requests it without following redirects.
 * The Location target of that response is returned as the source, together with the headers needed
 * to play it.
 */
package knf.work.tools.decoder.page

import android.content.Context
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import knf.work.tools.decoder.Unpacker
import org.jsoup.Jsoup

class YourUpload : BasePage {
    override fun canDecode(link: String): Boolean = link.contains("yourupload.com")

    override suspend fun decode(context: Context, link: String): DecodeResult {
        // The embed form is sent as Referer, both on the redirect request and with the returned
        // Quality.
        val noWatchLink = if (link.contains("/watch/")) {
            link.replace("/watch/", "/embed/")
        } else link
        val linkPattern = "file: ?'(.*vidcache.*mp4)'".toRegex()
        val html = Unpacker.getHtml(context, link)!!
        val (vidcacheLink) = linkPattern.find(html)?.destructured ?: return DecodeResult(false)

        val con = Jsoup.connect(vidcacheLink)
            .ignoreContentType(true)
            .header("Referer", noWatchLink)
            .followRedirects(false)
            .execute()
        val loc = con.header("Location")!!
        // Cuts after the last character that is m, p or 4, so ".../v.mp4?t=1" becomes ".../v.mp4".
        // If none of those characters occurs, the result is an empty string.
        val lastMp4 = loc.indexOfLast { "mp4".contains(it) }.let { if (it < 0) "" else loc.substring(0 until it + 1) }
        return DecodeResult(listOf(Quality("none", lastMp4, mapOf("Range" to "bytes=0-", "Referer" to noWatchLink))))
    }
}
