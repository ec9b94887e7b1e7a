/*
 * Reads a page's HTML, and the plain text of the packed scripts in it
 * (eval(function(p,a,c,k,e,d){...}('p',a,c,'k'.split('|'),...))).
 */
package knf.work.tools.decoder

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

object Unpacker {
    private val packed = Regex(
        "eval\\(function\\(p,a,c,k,e,[dr]\\)(?s:.*?)\\}\\s*\\(\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*,\\s*(\\d+)\\s*,\\s*\\d+\\s*,\\s*'((?:[^'\\\\]|\\\\.)*)'\\.split\\('\\|'\\)"
    )
    private val escaped = Regex("\\\\(.)")
    private val word = Regex("\\b\\w+\\b")
    private const val DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /** The HTML of the page at link, or null when it can't be had; the network work runs on IO. */
    suspend fun getHtml(context: Context, link: String): String? = withContext(Dispatchers.IO) {
        try {
            fetch(link)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** The unpacked text of every packed script of the page at link, "" when it has none. */
    fun unpack(link: String): String {
        return packed.findAll(fetch(link)).joinToString("\n") { match ->
            val (p, a, k) = match.destructured
            val radix = a.toInt()
            val words = k.split("|")
            escaped.replace(p) { it.groupValues[1] }.replace(word) {
                words.getOrNull(decodeBase(it.value, radix))?.ifEmpty { null } ?: it.value
            }
        }
    }

    private fun fetch(link: String): String = Jsoup.connect(link).ignoreContentType(true).execute().body()

    // A word of p in base radix (digits 0-9, a-z, A-Z), or -1 when it isn't one
    private fun decodeBase(word: String, radix: Int): Int {
        var value = 0L
        for (c in word) {
            val digit = DIGITS.indexOf(c)
            if (digit !in 0 until radix || value > Int.MAX_VALUE) return -1
            value = value * radix + digit
        }
        return if (value > Int.MAX_VALUE) -1 else value.toInt()
    }
}
