/*
 * Test servers and helpers for the decoder tests. Loopback serves canned replies on a free
 * localhost port and records each request. pack builds a packed script that Unpacker can read.
 * decodeOffMain runs a decode on another thread while draining the main looper. A TLS Loopback
 * uses one self-signed certificate, made on first use and installed as the default for
 * HttpsURLConnection, so clients that use that default accept it.
 */
package knf.work.tools.decoder

import android.os.Looper
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.FutureTask
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/** A server on this machine for the pages' tests: each path gives its reply; https when tls. */
class Loopback(tls: Boolean = false) : AutoCloseable {
    /**
     * By default a reply has an empty body, status 200 and no extra headers.
     */
    class Reply(val body: String = "", val status: Int = 200, val headers: Map<String, String> = mapOf())

    /**
     * Keyed by exact request path; the query string is not part of the key.
     */
    val routes = mutableMapOf<String, Reply>()
    /**
     * Keeps the last request to each path, as headers and body text. A later request to the same
     * path overwrites it.
     */
    val received = mutableMapOf<String, Pair<Headers, String>>()
    /**
     * Port 0 lets the system pick a free port, which base reads back.
     */
    private val server = (if (tls) HttpsServer.create(InetSocketAddress("localhost", 0), 0)
        .apply { httpsConfigurator = HttpsConfigurator(trusted) }
    else HttpServer.create(InetSocketAddress("localhost", 0), 0)).apply {
        // The one context on / receives every path.
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // The request body is read before replying, so tests can check what a decoder posted.
            received[path] = exchange.requestHeaders to exchange.requestBody.readBytes().decodeToString()
            // Unknown paths get 404 with no body.
            val reply = routes[path] ?: Reply(status = 404)
            reply.headers.forEach { (key, value) -> exchange.responseHeaders.add(key, value) }
            val bytes = reply.body.toByteArray()
            // A length of -1 means no body, while 0 would mean a chunked reply.
            exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        // The server starts in the constructor, so base works at once.
        start()
    }
    val base = "${if (tls) "https" else "http"}://localhost:${server.address.port}"

    /**
     * Stops at once, without waiting for exchanges in progress.
     */
    override fun close() = server.stop(0)

    companion object {
        // A certificate for localhost that keytool makes, trusted by this JVM's HTTPS clients
        val trusted: SSLContext by lazy {
            // Only the file's path is kept. The file is deleted so that keytool creates the
            // keystore itself instead of finding an empty file.
            val file = File.createTempFile("loopback", ".p12").apply { delete(); deleteOnExit() }
            // keytool from the running JDK makes an RSA key pair with a certificate for localhost,
            // named in both CN and SAN and valid for 2 days.
            ProcessBuilder("${System.getProperty("java.home")}/bin/keytool", "-genkeypair", "-alias", "t",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.path, "-storepass", "secret").start().waitFor()
            // Loads the keystore that keytool wrote.
            val store = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, "secret".toCharArray()) } }
            // The one store is both the key source and the trust source: the server presents its
            // key, and clients trust that same certificate.
            SSLContext.getInstance("TLS", "SunJSSE").apply {
                init(KeyManagerFactory.getInstance("SunX509").apply { init(store, "secret".toCharArray()) }.keyManagers,
                    TrustManagerFactory.getInstance("PKIX").apply { init(store) }.trustManagers, null)
                // Sets the default for every later HttpsURLConnection in this JVM. This runs once,
                // when the first TLS Loopback reads trusted.
                HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory)
            }
        }
    }
}

/** A page script packed as eval(function(p,a,c,k,e,d){...}), each word of plain by its base-36 index. */
fun pack(plain: String): String {
    // Lists each distinct word once, in order of first appearance; a word's position is the number
    // that replaces it.
    val words = Regex("\\w+").findAll(plain).map { it.value }.distinct().toList()
    // Numbers are written in base 36, matching a = 36 below, and quotes are escaped so p fits in a
    // single-quoted string. Example: for plain "x y x", the words are [x, y] and p is "0 1 0".
    val p = Regex("\\w+").replace(plain) { words.indexOf(it.value).toString(36) }.replace("'", "\\'")
    // The arguments match what Unpacker's regex captures: p, radix 36, the word count, and the
    // words joined by |.
    return "<script>eval(function(p,a,c,k,e,d){while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+c.toString(a)+'\\\\b','g'),k[c]);return p}" +
            "('$p',36,${words.size},'${words.joinToString("|")}'.split('|'),0,{}))</script>"
}

/** Decodes as a caller does, off the main thread, while the main thread runs what is posted to it. */
fun BasePage.decodeOffMain(link: String): DecodeResult {
    // decode is a suspend function, so runBlocking runs it on a plain thread, and FutureTask
    // carries back its result or exception.
    val task = FutureTask { runBlocking { decode(RuntimeEnvironment.getApplication(), link) } }
    Thread(task).start()
    // The main looper keeps draining while the test waits, so work the decoder posts to the main
    // thread can run instead of blocking.
    while (!task.isDone) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // A decode failure is rethrown wrapped in ExecutionException.
    return task.get()
}
