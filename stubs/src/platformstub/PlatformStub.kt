/*
 * Stand-in for the game platform's web API, which can't be reached here. It serves on this machine
 * the endpoints that the app calls, each answer computed from the request and from the data file
 * stubs/data/platform.json. StubRouting sends the app's own https requests to it.
 */
package platformstub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class PlatformStub(dataFile: File, address: InetSocketAddress) {
    private val data = JSONObject(dataFile.readText())
    private val server = HttpServer.create(address, 0)

    /** Every request served, as "METHOD /path?query body", oldest first. */
    val requests = CopyOnWriteArrayList<String>()

    /** The next this many requests are answered with a server error. */
    @Volatile
    var failNext = 0

    /** While it is closed, requests are recorded and then wait for it before they are answered. */
    @Volatile
    var gate = java.util.concurrent.CountDownLatch(0)

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.executor = Executors.newCachedThreadPool { Thread(it, "platform-stub").apply { isDaemon = true } }
        server.start()
    }

    /** host:port that the stand-in answers on. */
    val address: String get() = "${server.address.hostString}:${server.address.port}"

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val uri = exchange.requestURI
        requests.add("${exchange.requestMethod} $uri $body".trim())
        gate.await()
        if (failNext > 0) {
            failNext--
            return respond(exchange, 500, "server error")
        }
        val path = uri.rawPath.trimEnd('/')
        val part = path.split('/')
        val post = exchange.requestMethod == "POST"
        when {
            path == "/api/v1/games" -> {
                val term = form(uri.rawQuery)["searchTerm"]
                respond(exchange, 200, if (term == null) catalogue().toString() else search(term).toString())
            }
            path.startsWith("/api/game-server/get-mods/") ->
                respond(exchange, 200, JSONObject().put("data", JSONArray(games().filter { it.optString("modOf") == part.last() }
                    .map { JSONObject().put("modTitle", it.getString("title")).put("gameSlug", it.getString("gameSlug")) })).toString())
            path.startsWith("/api/game-server/") -> respond(exchange, 200,
                JSONObject().put("message", game(part.last())?.optJSONArray("servers") ?: JSONArray()).toString())
            path.startsWith("/api/v1/games/") && path.endsWith("/game-by-slug") ->
                respond(exchange, 200, games().firstOrNull { it.getString("gameSlug") == part[part.size - 2] }
                    ?.let { JSONObject().put("data", gameJson(it)).toString() } ?: "")
            path.startsWith("/api/v1/games-by-user-id/") ->
                respond(exchange, 200, JSONArray(games().filter { it.getString("ownerId") == part.last() }.map(::gameJson)).toString())
            post && path == "/api/v1/app/auth/login" -> {
                val f = form(body)
                val user = users().firstOrNull { it.getString("username") == f["username"] && it.getString("password") == f["password"] }
                signIn(exchange, user, "data", "Invalid username or password")
            }
            post && path == "/api/v1/app/auth/validate" -> {
                val f = form(body)
                val strategy = f["strategy"] ?: ""
                val token = (if (strategy == "facebook-token") f["access_token"] else f["id_token"]) ?: ""
                val user = users().firstOrNull { it.getJSONObject("tokens").optString(strategy, "\u0000") == token }
                signIn(exchange, user, "user", "Invalid token")
            }
            else -> respond(exchange, 404, "not found")
        }
    }

    private fun signIn(exchange: HttpExchange, user: JSONObject?, key: String, failure: String) {
        if (user == null) {
            return respond(exchange, 200, JSONObject().put("status", "error").put("message", failure).toString())
        }
        exchange.responseHeaders.add("Set-Cookie", "connect.sid=${UUID.randomUUID()}; Path=/; HttpOnly")
        respond(exchange, 200, JSONObject().put("status", "success").put(key, userJson(user)).toString())
    }

    private fun catalogue() = JSONArray(data.getJSONArray("sections").let { s -> (0 until s.length()).map { s.getJSONObject(it) } }.map { section ->
        if (section.has("type")) JSONObject().put("type", section.getString("type"))
            .put("left", listJson(section.getJSONObject("left"))).put("right", listJson(section.getJSONObject("right")))
        else listJson(section)
    })

    private fun listJson(list: JSONObject): JSONObject {
        val ids = list.getJSONArray("games")
        return JSONObject().put("title", list.getString("title"))
            .put("games", JSONArray((0 until ids.length()).mapNotNull { game(ids.getString(it)) }.map(::gameJson)))
    }

    private fun search(term: String) =
        JSONArray(games().filter { it.getString("title").contains(term, ignoreCase = true) }.map(::gameJson))

    private fun gameJson(game: JSONObject): JSONObject {
        val owner = users().first { it.getString("_id") == game.getString("ownerId") }
        val json = JSONObject().put("_id", game.getString("_id")).put("title", game.getString("title"))
            .put("gameSlug", game.getString("gameSlug")).put("toRedirect", "/play/" + game.getString("gameSlug"))
            .put("cover", game.getString("cover"))
            .put("owner", JSONObject().put("local", JSONObject().put("username", owner.getString("username"))))
        for (key in listOf("totalPlayCount", "playerCount", "isModdable")) if (game.has(key)) json.put(key, game.get(key))
        return json
    }

    private fun userJson(user: JSONObject): JSONObject {
        val recent = user.getJSONArray("recent")
        return JSONObject().put("_id", user.getString("_id")).put("coins", user.getInt("coins"))
            .put("local", JSONObject().put("username", user.getString("username")))
            .put("games", JSONArray((0 until recent.length()).mapNotNull { game(recent.getString(it)) }.map(::gameJson)))
    }

    private fun games() = data.getJSONArray("games").let { g -> (0 until g.length()).map { g.getJSONObject(it) } }
    private fun users() = data.getJSONArray("users").let { u -> (0 until u.length()).map { u.getJSONObject(it) } }
    private fun game(id: String) = games().firstOrNull { it.getString("_id") == id }

    private fun form(text: String?): Map<String, String> = (text ?: "").split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun respond(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    companion object {
        private var instance: PlatformStub? = null

        /**
         * The stand-in of this JVM, started on the address that the setting StubRouting.SETTING gives
         * (127.0.0.1 and a free port by default), with the app's requests routed to it.
         */
        @Synchronized
        fun shared(): PlatformStub {
            val stub = instance ?: run {
                val (host, port) = System.getProperty(StubRouting.SETTING, "127.0.0.1:0").split(':')
                PlatformStub(File("stubs/data/platform.json"), InetSocketAddress(host, port.toInt()))
            }
            instance = stub
            System.setProperty(StubRouting.SETTING, stub.address)
            StubRouting.install()
            return stub
        }
    }
}
