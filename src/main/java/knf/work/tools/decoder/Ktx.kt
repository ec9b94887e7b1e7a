/*
 * Helpers that iterate a JSON array as objects, add a scheme to links, and read a redirect target.
 */
package knf.work.tools.decoder

import java.io.IOException
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup

/**
 * Every element is cast, so a non-object entry throws ClassCastException during iteration.
 */
operator fun JSONArray.iterator(): Iterator<JSONObject> =
    (0 until length()).asSequence().map { this[it] as JSONObject }.iterator()


// Protocol-relative links ("//host/...") get an https scheme
val String.fixed: String
    get() = if (!startsWith("http")) "https:$this" else this

@Throws(IOException::class)
fun String.location(referer: String? = null): String? =
    Jsoup.connect(this).run {
        referer?.let { referrer(it) }
        // With redirects off, the first response's Location header comes back, or null when it is
        // absent.
        ignoreContentType(true).followRedirects(false)
    }.execute().header("Location")
