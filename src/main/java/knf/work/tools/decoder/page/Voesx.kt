/*
 * Downloads the page and collects up to two sources: an HLS URL taken as written and an MP4 URL
 * rebuilt from a chunked string array. The result succeeds whenever at least one of them was
 * found.
 */
package knf.work.tools.decoder.page

import android.content.Context
import android.util.Base64
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import java.net.URL

class Voesx : BasePage {
    private val hlsPattern = Regex("[\"']hls[\"']: [\"'](.*)[\"'],")
    /**
     * Captures the quoted, comma-separated chunks passed to the function assigned to
     * sources["mp4"].
     */
    private val codedMp4Pattern = Regex("sources\\[\"mp4\"\\] = \\w+\\(\\[(['\\w=,]+)")
    override fun canDecode(link: String): Boolean {
        return listOf("voe.sx", "availedsmallest.com", "tubelessceliolymph.com").any { link.contains(it) }
    }

    override suspend fun decode(context: Context, link: String): DecodeResult {
        val url = URL(link)

        val html = url.readBytes().let { String(it) }

        val qualities = mutableListOf<Quality>()
        val hls = hlsPattern.find(html)?.groupValues?.get(1)
        val mp4 = codedMp4Pattern.find(html)?.groupValues?.get(1)
        if (hls != null) qualities.add(Quality("HLS", hls))
        if (mp4 != null) {
            // Reversing each chunk and then the chunk order is the same as reversing the joined
            // text: ['cba','fed'] becomes "defabc", which is then Base64-decoded into the link.
            val reversedSplit: List<String> = mp4.replace("'", "")
                .split(",")
                .map { it.reversed() }
                .reversed()
            val base64Text = reversedSplit.joinToString("")
            val videoLinkBytes = Base64.decode(base64Text, Base64.DEFAULT)
            val videoLink = String(videoLinkBytes)
            qualities.add(Quality("MP4", videoLink))
        }

        return DecodeResult(qualities, qualities.isNotEmpty())
    }
}
