/*
 * The host's network part for the stand-in: the device here (Robolectric) has no route to the game
 * platform, so the app's own URLs, kept as written, are sent to PlatformStub at the address that the
 * system property "platform.stub.address" gives. Volley's HurlStack opens them through java.net.URL.
 */
package platformstub

import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

object StubRouting {
    const val SETTING = "platform.stub.address"
    private val HOSTS = listOf("modd.io", "games.example")

    fun install() {
        // Made before the factory is set, these keep the JDK's own handlers for every other host.
        val original = mapOf("https" to URL("https://localhost/"), "http" to URL("http://localhost/"))
        try {
            URL.setURLStreamHandlerFactory { protocol -> original[protocol]?.let { Handler(it) } }
        } catch (alreadySet: Error) {
            // Set once a JVM; the handler already set reads the setting on each connection.
        }
    }

    private class Handler(private val original: URL) : URLStreamHandler() {
        override fun openConnection(url: URL): URLConnection {
            val target = System.getProperty(SETTING)
            val host = url.host.lowercase()
            return if (target != null && HOSTS.any { host == it || host.endsWith(".$it") })
                URL("http://$target${url.file}").openConnection()
            else URL(original, url.toString()).openConnection()
        }
    }
}
