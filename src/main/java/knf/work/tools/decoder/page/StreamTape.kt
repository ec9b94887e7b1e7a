/*
 * Resolves a StreamTape page to one direct video URL. The page HTML comes from Unpacker.getHtml on
 * the main thread, and the page script shows which element holds the video path. That path is then
 * requested with redirects followed. Any exception, including the decoy-file check, gives
 * DecodeResult(false).
 */
package knf.work.tools.decoder.page

import android.content.Context
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import knf.work.tools.decoder.Unpacker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

class StreamTape : BasePage {
    override fun canDecode(link: String): Boolean =
        listOf("streamtape.com", "strtape.site").any { link.contains(it) }

    override suspend fun decode(context: Context, link: String): DecodeResult {
        return try {
            val url = runBlocking {
                val html = withContext(Dispatchers.Main) {
                    Unpacker.getHtml(context, link)
                } ?: throw IllegalStateException("HTML is null")
                val soup = Jsoup.parse(html)
                // The page script reads the video path from an element selected as $('#id').text
                soup.select(Regex("\\\$\\(\\'([#\\.]\\w+)\\'\\)\\.text").find(html)?.groupValues?.get(1).toString())
                        .first()!!.text()
            }

            // Only the scheme is prepended, so the element text is used as a protocol-relative
            // URL; the address reached after all redirects becomes the result.
            val videoURL = Jsoup.connect("https:$url")
                    .ignoreContentType(true)
                    .followRedirects(true)
                    .execute().url()
                    .toString()

            // A redirect that ends on the decoy file fails this check, and the catch turns it into
            // a failed result.
            check(!videoURL.contains("streamtape_do_not_delete.mp4"))

            val quality = Quality("", videoURL)

            DecodeResult(listOf(quality))
        } catch (e: Exception) {
            e.printStackTrace()
            DecodeResult(false)
        }
    }
}
