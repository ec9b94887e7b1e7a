/*
 * These tests run each video host's page decoder against pages served on this machine. They also
 * test the shared Unpacker. LoopbackTest gives every test a fresh Loopback server, and page()
 * places the HTML that a host would return under a path. Each test builds the link, calls
 * decodeOffMain and checks the resulting qualities, or isValid in the failure tests. The
 * StreamTape tests start their own TLS server and serve a redirect chain from it.
 */
package knf.work.tools.decoder

import knf.work.tools.decoder.page.StreamTape
import knf.work.tools.decoder.page.Streamwish
import knf.work.tools.decoder.page.Udrop
import knf.work.tools.decoder.page.Upstream
import knf.work.tools.decoder.page.Vtube
import knf.work.tools.decoder.page.YourUpload
import knf.work.tools.decoder.page.Zippyshare
import knf.work.tools.decoder.page.Zplayer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

// Pages of each host's form on this machine; TLS from the JDK, which Conscrypt would take over
@ConscryptMode(ConscryptMode.Mode.OFF)
abstract class LoopbackTest {
    /**
     * A new Loopback comes with each test instance, so routes and received requests from one test
     * never reach another.
     */
    val server = Loopback()

    /**
     * Runs after every test, even when an assertion fails, so each server's resources are
     * released.
     */
    @After
    fun close() = server.close()

    /**
     * The route is stored before the link is returned, so the link can be fetched as soon as
     * page() gives it back.
     */
    fun page(path: String, html: String) = "${server.base}$path".also { server.routes[path] = Loopback.Reply(html) }
}

@RunWith(RobolectricTestRunner::class)
class UnpackerPagesTest : LoopbackTest() {

    @Test
    fun unpackReplacesEachWordByItsEntryInBaseA() {
        // base 62: "A" is 36; an empty entry and a word that is no number keep the word
        val k = List(37) { if (it == 1) "" else "w$it" }.joinToString("|")
        // In the page, the Kotlin escapes turn into \' inside the packed string, and the assertion
        // expects a plain ' in the unpacked result.
        val link = page("/p", "<script>eval(function(p,a,c,k,e,d){return p}('0 \\'1\\' A _x',62,37,'$k'.split('|'),0,{}))</script>")
        assertEquals("w0 '1' w36 _x", Unpacker.unpack(link))
    }

    @Test
    fun streamwish() {
        val link = page("/e/abc", pack("""jwplayer("v").setup({sources:[{file:"https://cdn.example/hls/master.m3u8"}],image:"p.jpg"})"""))
        assertEquals(listOf(Quality("default", "https://cdn.example/hls/master.m3u8")), Streamwish().decodeOffMain(link).qualities)
    }

    @Test
    fun upstream() {
        // The page sits at /abc.html but the decoder gets /embed-abc.html, so Upstream must reach
        // /abc.html from the embed link. Both sources are expected in page order, each labelled
        // HD.
        page("/abc.html", pack("""sources:[{file:"https://s12.upstream.to/hls/abc/master.m3u8"},{file:"http://s3.upstream.to/v/abc.mp4"}]"""))
        assertEquals(listOf(Quality("HD", "https://s12.upstream.to/hls/abc/master.m3u8"), Quality("HD", "http://s3.upstream.to/v/abc.mp4")),
            Upstream().decodeOffMain("${server.base}/embed-abc.html").qualities)
    }

    @Test
    fun vtube() {
        val link = page("/embed-abc.html", pack("""setup({sources:[{file:"https://spider3.vtube.to/hls/abc/index.m3u8"}]})"""))
        assertEquals(listOf(Quality("default", "https://spider3.vtube.to/hls/abc/index.m3u8")), Vtube().decodeOffMain(link).qualities)
    }

    @Test
    fun zplayer() {
        val link = page("/v/abc", pack("""setup({sources:[{file:"https://s2.zplayer.live/v/abc.mp4"}]})"""))
        assertEquals(listOf(Quality("default", "https://s2.zplayer.live/v/abc.mp4")), Zplayer().decodeOffMain(link).qualities)
    }

    @Test
    fun udrop() {
        // The first video element has no src, so only the second element's address is expected.
        val link = page("/abc", """<video></video><video src="https://udrop.example/v.mp4"></video>""")
        assertEquals(listOf(Quality("default", "https://udrop.example/v.mp4")), Udrop().decodeOffMain(link).qualities)
    }

    @Test
    fun zippyshare() {
        // The href is relative, so the expected address is resolved against the server's base.
        val link = page("/v/abc/file.html", """<a id="dlbutton" href="/d/abc/1/v.mp4">Descargar</a>""")
        assertEquals(listOf(Quality("default", "${server.base}/d/abc/1/v.mp4")), Zippyshare().decodeOffMain(link).qualities)
    }

    @Test
    fun yourUpload() {
        // The vidcache address answers with a redirect, and the expected quality takes its
        // Location.
        server.routes["/vidcache/v.mp4"] = Loopback.Reply(status = 302, headers = mapOf("Location" to "https://cdn.example/v.mp4?t=1"))
        val link = page("/watch/abc", "<script>jwplayer().setup({file: '${server.base}/vidcache/v.mp4'})</script>")
        val embed = "${server.base}/embed/abc"
        // The expected headers carry the /embed/abc link as Referer, not the /watch/abc link that
        // was decoded.
        assertEquals(listOf(Quality("none", "https://cdn.example/v.mp4", mapOf("Range" to "bytes=0-", "Referer" to embed))),
            YourUpload().decodeOffMain(link).qualities)
        // received holds the request headers in first. This checks that the vidcache request
        // itself sent that Referer.
        assertEquals(embed, server.received["/vidcache/v.mp4"]!!.first.getFirst("Referer"))
    }

    @Test
    fun streamTape() = Loopback(tls = true).use { tls ->
        tls.routes["/e/abc"] = streamTapePage(tls)
        tls.routes["/get_video"] = Loopback.Reply(status = 302, headers = mapOf("Location" to "/v.mp4"))
        tls.routes["/v.mp4"] = Loopback.Reply()
        assertEquals(listOf(Quality("", "${tls.base}/v.mp4")), StreamTape().decodeOffMain("${tls.base}/e/abc").qualities)
    }

    @Test
    fun eachPageKnowsItsHosts() {
        // Each decoder is paired with a link on its own host. It must accept that link and reject
        // a link on another host.
        mapOf(StreamTape() to "https://strtape.site/e/1", Streamwish() to "https://streamwish.to/e/1", Udrop() to "https://www.udrop.com/1",
            Upstream() to "https://upstream.to/embed-1.html", Vtube() to "https://vtube.to/embed-1.html", YourUpload() to "https://www.yourupload.com/watch/1",
            Zippyshare() to "https://www1.zippyshare.com/v/1/file.html", Zplayer() to "https://v2.zplayer.live/embed/1").forEach { (page, link) ->
            assertTrue(link, page.canDecode(link))
            assertFalse(link, page.canDecode("https://other.example/1"))
        }
    }
}

// The page script names the element that holds the video's address (//host/get_video?...)
fun streamTapePage(tls: Loopback) = Loopback.Reply("""<div id="ideoolink" style="display:none">${tls.base.removePrefix("https:")}/get_video?id=abc</div>
    <script>document.getElementById('robotlink').innerHTML = $('#ideoolink').text</script>""")

@RunWith(RobolectricTestRunner::class)
class UnpackerPageFailuresTest : LoopbackTest() {

    @Test
    fun unpackAndGetHtmlWithoutTheirPage() {
        // A page whose script has no packed eval unpacks to an empty string, not null.
        assertEquals("", Unpacker.unpack(page("/plain", "<script>var a = 1</script>")))
        // No page is served at this address, so getHtml is expected to give null rather than
        // throw.
        assertNull(runBlocking { Unpacker.getHtml(RuntimeEnvironment.getApplication(), "http://localhost:1/") })
    }

    @Test
    fun pagesWithoutTheirStreamGiveAFailedResult() {
        val plain = page("/plain", pack("""setup({sources:[{file:"https://cdn.example/v.mp4"}]})"""))
        // The same packed page is given to all four decoders, and each is expected to return an
        // invalid result.
        listOf(Streamwish(), Upstream(), Vtube(), YourUpload()).forEach { assertFalse(it.decodeOffMain(plain).isValid) }
        // A dlbutton whose href is only a space is expected to give an invalid result.
        assertFalse(Zippyshare().decodeOffMain(page("/v/abc", """<a id="dlbutton" href=" ">""")).isValid)
    }

    @Test
    fun streamTapeFailsOnTheDecoyFileAndAMissingPage() = Loopback(tls = true).use { tls ->
        tls.routes["/e/abc"] = streamTapePage(tls)
        // This redirect leads to the decoy file, which counts as a failure even though that file
        // is served.
        tls.routes["/get_video"] = Loopback.Reply(status = 302, headers = mapOf("Location" to "/streamtape_do_not_delete.mp4"))
        tls.routes["/streamtape_do_not_delete.mp4"] = Loopback.Reply()
        assertFalse(StreamTape().decodeOffMain("${tls.base}/e/abc").isValid)
        // No route serves this path, so decoding fails.
        assertFalse(StreamTape().decodeOffMain("${tls.base}/e/missing").isValid)
    }
}
