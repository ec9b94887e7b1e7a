/*
 * Turns a vudeo link into its embed form, reads that page and returns the first ["..."] URL as a
 * single "none" Quality.
 */
package knf.work.tools.decoder.page

import android.content.Context
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import org.jsoup.Jsoup

class Vudeo : BasePage {
    override fun canDecode(link: String): Boolean = link.contains("vudeo.")

    override suspend fun decode(context: Context, link: String): DecodeResult {
        val embedLink = if (link.contains("embed-")) link else link.replace(Regex("\\.(\\w+)/"), ".\$1/embed-")
        val linkPattern = "\\[\"([\\w+:/.]+)\"]".toRegex()
        val html = Jsoup.connect(embedLink).get().html()
        // If nothing matches, !! throws NullPointerException instead of returning a failed result.
        val (realLink) = linkPattern.find(html)!!.destructured

        return DecodeResult(listOf(Quality("none", realLink)))
    }
}
