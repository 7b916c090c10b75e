// Stand-in for the two servers the app talks to and that can't be had here: the booking site
// (www.bookingsite.example: the random-artists API and the artists' avatars) and the ingest
// endpoint that takes user responses (ingest.example). It is an HTTPS-intercepting proxy on
// 127.0.0.1 that answers for both hosts; start() points the JVM's standard proxy and trust-store
// settings at it, so the app's own clients reach it unchanged.
package stubs

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import java.io.File
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

object StandIn {
    const val BOOKING_HOST = "www.bookingsite.example"
    const val INGEST_HOST = "ingest.example"
    private const val ROOT_PROPERTY = "stubs.root.pem"
    private const val PASSWORD = "stand-in"

    /** User responses the ingest endpoint accepted, oldest first. */
    val userResponses = LinkedBlockingQueue<Map<String, Any?>>()

    /** How many artist pages were served. */
    val pageRequests = AtomicInteger()

    private val artists = File("stubs/artists.jsonl").readLines().filter { it.isNotBlank() }
    private val avatar = File("stubs/avatar.png").readBytes()
    private val mapAdapter = Moshi.Builder().build().adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    private val wireValues = mapOf(
        "user_id_type" to setOf("open", "user_account"),
        "interaction" to setOf("click"),
        "action" to setOf("like", "dislike"),
        "filter_type" to setOf("gru", "band_type", "band_proband")
    )
    private val responseKeys = listOf("source_id", "current_url", "target_id", "user_id", "timestamp") + wireValues.keys

    private val server: MockWebServer by lazy {
        // The JVM caches its default SSLContext, so one root serves the whole JVM, also when
        // Robolectric loads this class again in another sandbox.
        val root = System.getProperty(ROOT_PROPERTY)?.let { HeldCertificate.decode(it) }
            ?: HeldCertificate.Builder().certificateAuthority(0).build().also { trust(it) }
        val leaf = HeldCertificate.Builder()
            .addSubjectAlternativeName(BOOKING_HOST)
            .addSubjectAlternativeName(INGEST_HOST)
            .signedBy(root)
            .build()
        val certificates = HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate).build()
        MockWebServer().apply {
            protocols = listOf(Protocol.HTTP_1_1)
            useHttps(certificates.sslSocketFactory(), tunnelProxy = true)
            dispatcher = object : Dispatcher() {
                override fun peek() = MockResponse().apply { socketPolicy = SocketPolicy.UPGRADE_TO_SSL_AT_END }
                override fun dispatch(request: RecordedRequest) = answer(request)
            }
            start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        }
    }

    /** Starts the stand-in once and points the JVM's HTTPS proxy at it. */
    fun start() {
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", server.port.toString())
    }

    /**
     * Real hosts are checked against the JVM's default trusted roots, but pointing
     * javax.net.ssl.trustStore at this file makes the generated root the only trusted one for SSL
     * contexts built afterwards.
     */
    private fun trust(root: HeldCertificate) {
        System.setProperty(ROOT_PROPERTY, root.certificatePem() + root.privateKeyPkcs8Pem())
        val file = File.createTempFile("stand-in-trust", ".p12").apply { deleteOnExit() }
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        store.setCertificateEntry("stand-in-root", root.certificate)
        file.outputStream().use { store.store(it, PASSWORD.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    private fun answer(request: RecordedRequest): MockResponse {
        if (request.method == "CONNECT") return MockResponse()
        val host = request.getHeader("Host")?.substringBefore(':')
        val path = request.requestUrl?.encodedPath.orEmpty()
        val response = when {
            host == BOOKING_HOST && request.method == "GET" && path == "/random-artists.json" -> page()
            host == BOOKING_HOST && request.method == "GET" && path.startsWith("/avatars/") ->
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(avatar))
            host == INGEST_HOST && request.method == "PUT" &&
                path == "/Production/streams/terraform-kinesis-firehose-test-stream/record" ->
                userResponse(request.body.readUtf8())
            else -> MockResponse().setResponseCode(404)
        }
        println("stand-in: ${request.method} $host${request.path} -> ${response.status}")
        return response
    }

    private fun page(): MockResponse {
        val number = pageRequests.incrementAndGet()
        val data = artists.shuffled().take(10).joinToString(",")
        return MockResponse().setHeader("Content-Type", "application/json").setBody(
            """{"data":[$data],"next":"https://$BOOKING_HOST/random-artists.json?page=${number + 1}","filter_type":"gru"}"""
        )
    }

    private fun userResponse(body: String): MockResponse {
        val response = try { mapAdapter.fromJson(body) } catch (e: Exception) { null }
        if (response == null || !responseKeys.all { it in response } || !wireValues.all { (key, values) -> response[key] in values }) {
            return MockResponse().setResponseCode(400)
        }
        userResponses.add(response)
        return MockResponse()
    }
}
