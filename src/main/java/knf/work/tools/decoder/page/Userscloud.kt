/*
 * Posts the free download form, using the link's last path segment as the file id, and returns the
 * redirect target as the single default Quality.
 */
package knf.work.tools.decoder.page

import android.content.Context
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import org.jsoup.Connection
import org.jsoup.Jsoup

class Userscloud : BasePage {
    override fun canDecode(link: String): Boolean = link.contains("userscloud.com")

    override suspend fun decode(context: Context, link: String): DecodeResult {
        val conn = Jsoup.connect(link)
                .method(Connection.Method.POST)
                .ignoreContentType(true)
                .followRedirects(false)
                .data(mapOf("op" to "download2",
                        "id" to link.substringAfterLast("/"),
                        "rand" to "",
                        "referer" to "",
                        "method_free" to "",
                        "method_premium" to ""))
                .execute()
        return DecodeResult(listOf(Quality("default", conn.header("location")!!)))
    }
}
