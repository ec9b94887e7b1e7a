/*
 * Fetches the raw videos.sh page body and returns the URL from its inline {file: "..."} entry as
 * one "none" Quality with an extra option map, or a failed result when nothing matches.
 */
package knf.work.tools.decoder.page

import android.content.Context
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import org.jsoup.Jsoup
import java.util.regex.Pattern

class VideoSH : BasePage {
    override fun canDecode(link: String): Boolean = link.contains("videos.sh")

    override suspend fun decode(context: Context, link: String): DecodeResult {
        // The capture has to contain an sN.videos.sh host, so other file entries on the page are
        // passed over.
        val pattern = Pattern.compile("\\{file: ?\"(.*s\\d+\\.videos\\.sh.*)\"\\}")
        val response = Jsoup.connect(link).execute().body()
        val matcher = pattern.matcher(response)
        if (matcher.find())
            return DecodeResult(listOf(Quality("none", matcher.group(1) ?: return DecodeResult(false), mapOf("disabled" to "true"))))
        return DecodeResult(false)
    }

}
