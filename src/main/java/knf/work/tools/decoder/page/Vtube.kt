/*
 * Runs the link through Unpacker.unpack and searches the returned text for a {file: "..."} entry
 * on a spiderN.vtube.to host. A match becomes one "default" Quality; anything else is a failed
 * result.
 */
package knf.work.tools.decoder.page

import android.content.Context
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import knf.work.tools.decoder.Unpacker
import java.util.regex.Pattern

class Vtube : BasePage {
    override fun canDecode(link: String): Boolean = link.contains("vtube.to")

    override suspend fun decode(context: Context, link: String): DecodeResult {
        val unpacked = Unpacker.unpack(link)
        // The trailing [mp43u8]+ only requires a tail drawn from those characters, not a literal
        // extension.
        val regex = Pattern.compile("\\{file: ?\"(.*spider\\d+\\.vtube\\.to.*[mp43u8]+)\"\\}")
        val matcher = regex.matcher(unpacked)
        if (matcher.find()) {
            return DecodeResult(listOf(Quality("default", matcher.group(1) ?: return DecodeResult(false))))
        }
        return DecodeResult(false)
    }

}
