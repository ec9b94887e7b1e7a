/*
 * Tests each video host's decoder against a Loopback server on this machine. A test registers
 * replies by path, runs decode off the main thread with decodeOffMain, then checks the qualities
 * returned and what the server received. voePage builds the script shape that Voesx reads.
 * FetchPagesTest covers successful decodes, host matching and the small helpers.
 * FetchPageFailuresTest covers pages without their stream and Voesx with only one address.
 */
package knf.work.tools.decoder

import knf.work.tools.decoder.page.Streamlare
import knf.work.tools.decoder.page.Userscloud
import knf.work.tools.decoder.page.VideoSH
import knf.work.tools.decoder.page.Voesx
import knf.work.tools.decoder.page.Vudeo
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

// Voesx's page: the HLS address as written, the MP4 one as reversed Base64 chunks
fun voePage(hls: String?, mp4: String?) = "<script>var sources = {" + (hls?.let { "'hls': '$it'," } ?: "") + "};\n" +
        (mp4?.let { sources -> "sources[\"mp4\"] = f([" + Base64.getEncoder().encodeToString(sources.toByteArray())
            .reversed().chunked(8).joinToString(",") { "'$it'" } + "]);" } ?: "") + "</script>"

@RunWith(RobolectricTestRunner::class)
class FetchPagesTest : LoopbackTest() {

    /**
     * Uses its own TLS Loopback, which use closes when the test ends.
     */
    @Test
    fun streamlare() = Loopback(tls = true).use { tls ->
        tls.routes["/api/video/stream/get"] = Loopback.Reply("""{"result":{"Original":{"label":"720p","file":"https:\\/\\/cdn.example\\/v.mp4"}}}""")
        val quality = Streamlare().decodeOffMain("${tls.base}/e/abc123/x").qualities.single()
        // The id is the path segment after /e/, and the decoder posts it to the stream API as
        // JSON.
        assertEquals("""{"id":"abc123"}""", tls.received["/api/video/stream/get"]!!.second)
        assertEquals("720p" to "https://cdn.example/v.mp4", quality.name to quality.link)
        // The quality carries a desktop browser User-Agent header.
        assertTrue(quality.headers["User-Agent"]!!.startsWith("Mozilla/5.0 (Windows NT 10.0"))
    }

    @Test
    fun userscloud() {
        // The 302's Location becomes the only quality, named default.
        server.routes["/abc123"] = Loopback.Reply(status = 302, headers = mapOf("Location" to "https://cdn.example/d/v.mp4"))
        assertEquals(listOf(Quality("default", "https://cdn.example/d/v.mp4")), Userscloud().decodeOffMain("${server.base}/abc123").qualities)
        // The decoder posts a form body that starts with the download operation and the id taken
        // from the path.
        assertTrue(server.received["/abc123"]!!.second.startsWith("op=download2&id=abc123&"))
    }

    @Test
    fun videoSH() {
        val link = page("/embed-abc.html", """<script>setup({sources: [{file: "https://s3.videos.sh/v/abc.mp4"}]})</script>""")
        // VideoSH reads the file from the setup sources and names the quality none, with a
        // disabled header of true.
        assertEquals(listOf(Quality("none", "https://s3.videos.sh/v/abc.mp4", mapOf("disabled" to "true"))), VideoSH().decodeOffMain(link).qualities)
    }

    @Test
    fun voesx() {
        val link = page("/e/abc", voePage("https://cdn.example/master.m3u8", "https://cdn.example/v.mp4"))
        // With both addresses present there are two qualities, HLS first and then MP4. The MP4
        // address is recovered from its reversed Base64 chunks.
        assertEquals(listOf(Quality("HLS", "https://cdn.example/master.m3u8"), Quality("MP4", "https://cdn.example/v.mp4")), Voesx().decodeOffMain(link).qualities)
    }

    @Test
    fun vudeo() {
        page("/vudeo.io/embed-abc.html", """<script>var player = {sources: ["https://cdn.example/v.mp4"]}</script>""")
        // Vudeo is given abc.html and must fetch embed-abc.html on the same host.
        assertEquals(listOf(Quality("none", "https://cdn.example/v.mp4")), Vudeo().decodeOffMain("${server.base}/vudeo.io/abc.html").qualities)
    }

    @Test
    fun eachPageKnowsItsHosts() {
        // Each decoder accepts a link on its own host and rejects an unrelated one. The link is
        // the assertion message.
        mapOf(Streamlare() to "https://slwatch.co/e/1", Userscloud() to "https://userscloud.com/1", VideoSH() to "https://videos.sh/embed-1.html",
            Voesx() to "https://voe.sx/e/1", Vudeo() to "https://vudeo.io/embed-1.html").forEach { (page, link) ->
            assertTrue(link, page.canDecode(link))
            assertFalse(link, page.canDecode("https://other.example/1"))
        }
    }

    @Test
    fun ktxAndQualityHelpers() {
        server.routes["/r"] = Loopback.Reply(status = 302, headers = mapOf("Location" to "/to"))
        // location gives a redirect's Location header, and null for a page that doesn't redirect.
        assertEquals("/to", "${server.base}/r".location())
        assertNull(page("/to", "ok").location())
        // fixed adds https to a scheme-relative address and leaves an http one unchanged.
        assertEquals("https://a.example/x" to "http://a.example/x", "//a.example/x".fixed to "http://a.example/x".fixed)
        val numbers = mutableListOf<Int>()
        // A JSONArray can be iterated directly, item by item.
        for (item in JSONArray("""[{"n":1},{"n":2}]""")) numbers += item.getInt("n")
        assertEquals(listOf(1, 2), numbers)
        // headersList flattens the headers into alternating names and values, in map order.
        assertArrayEquals(arrayOf("A", "1", "B", "2"), Quality("q", "l", mapOf("A" to "1", "B" to "2")).headersList())
    }
}

@RunWith(RobolectricTestRunner::class)
class FetchPageFailuresTest : LoopbackTest() {

    @Test
    fun pagesWithoutTheirStreamGiveAFailedResult() = Loopback(tls = true).use { tls ->
        tls.routes["/api/video/stream/get"] = Loopback.Reply("""{"result":{}}""")
        // An empty result from Streamlare, and a page in the wrong format for VideoSH or Voesx,
        // each give an invalid result instead of throwing.
        assertFalse(Streamlare().decodeOffMain("${tls.base}/v/abc123").isValid)
        val plain = page("/plain", """<script>setup({sources: [{file: "https://cdn.example/v.mp4"}]})</script>""")
        assertFalse(VideoSH().decodeOffMain(plain).isValid)
        assertFalse(Voesx().decodeOffMain(plain).isValid)
    }

    @Test
    fun voesxSucceedsWithEitherAddressAlone() {
        // Voesx returns only the quality whose address the page holds.
        assertEquals(listOf(Quality("HLS", "https://cdn.example/master.m3u8")), Voesx().decodeOffMain(page("/hls", voePage("https://cdn.example/master.m3u8", null))).qualities)
        assertEquals(listOf(Quality("MP4", "https://cdn.example/v.mp4")), Voesx().decodeOffMain(page("/mp4", voePage(null, "https://cdn.example/v.mp4"))).qualities)
    }
}
