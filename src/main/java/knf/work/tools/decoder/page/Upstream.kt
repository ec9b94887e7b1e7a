/*
 * Unpacks the page, with any embed- prefix removed from the link, and turns every file source on
 * an sN.upstream host into a Quality.
 */
package knf.work.tools.decoder.page

import android.content.Context
import android.util.Log
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import knf.work.tools.decoder.Unpacker
import org.json.JSONObject

class Upstream : BasePage {
    override fun canDecode(link: String): Boolean = link.contains("upstream.to")

    override suspend fun decode(context: Context, link: String): DecodeResult {
        val unpack = Unpacker.unpack(link.replace("embed-", ""))
        Log.e("Result", unpack)
        val list = mutableListOf<Quality>()
        Regex("(file:\"https?:\\/\\/s\\d+\\.upstream[\\w:\\/.,&=?-]+\")").findAll(unpack).forEach {
            JSONObject("{" + it.groupValues[1] + "}").run {
                list.add(Quality(optString("label", "HD"), getString("file")))
            }
        }
        return DecodeResult(list, list.isNotEmpty())
    }
}
