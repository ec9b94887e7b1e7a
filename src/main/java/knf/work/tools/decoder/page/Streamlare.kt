/*
 * Posts the link's id to the JSON API of whichever mirror host the link uses. Each entry of the
 * result object becomes a Quality with its label, its file URL and a fixed desktop User-Agent.
 * Success requires at least one entry.
 */
package knf.work.tools.decoder.page

import android.content.Context
import android.util.Log
import knf.work.tools.decoder.BasePage
import knf.work.tools.decoder.DecodeResult
import knf.work.tools.decoder.Quality
import org.json.JSONObject
import org.jsoup.Connection
import org.jsoup.Jsoup

class Streamlare : BasePage {
    override fun canDecode(link: String): Boolean =
        listOf("streamlare.com", "slmaxed.com", "slwatch.co").any { link.contains(it) }

    override suspend fun decode(context: Context, link: String): DecodeResult {
        val data = Jsoup.connect(buildString {
            append("https://")
            append(link.substringAfter("//").substringBefore("/"))
            append("/api/video/stream/get")
        }).method(Connection.Method.POST)
                .ignoreContentType(true)
                .header("Content-Type", "application/json;charset=utf-8")
                .requestBody("{\"id\":\"${extractId(link)}\"}")
                .execute().body()
        val result = JSONObject(data).getJSONObject("result")
        Log.e("STlare", data)
        val list = result.keys().asSequence().map {
            val obj = result.getJSONObject(it)
            val quality = obj.getString("label")
            val url = obj.getString("file").replace("\\", "")
            Quality(quality, url, mapOf("User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.130 Safari/537.36"))
        }.toList()
        return DecodeResult(list, list.isNotEmpty())
    }

    private fun extractId(link: String): String? {
        // Takes the segment after /e/ or /v/, e.g. abc from /e/abc/x; with no match the request
        // body carries the text null as the id.
        val idPattern = Regex("/[ev]/(\\w+)/?.*")
        return idPattern.find(link)?.groupValues?.get(1)
    }
}
