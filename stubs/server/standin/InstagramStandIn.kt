// Stand-in for Instagram's web API, which can't be had here: a small HTTP server on 127.0.0.1
// that computes each answer from the request and its own data file (stubs/server/instagram.json),
// and serves the media files of stubs/server/media. The tests and the start command (AppHost) run
// it and point the app at it through the "instagram.host" setting that MySingleton reads.
//
// POST /accounts/login/ajax/ (username, password)  sets the session cookies of a web login
// GET /api/v1/users/<id>/info                       that account, for its own session only
// GET /api/v1/feed/reels_tray/                      the followed users that have stories; an
//                                                   account that follows no one gets no "tray"
// GET /api/v1/feed/user/<id>/reel_media/            a user's stories
// GET /p/<code>/?__a=1, GET /<username>/?__a=1      a post, a profile ("logging_page_id")
// GET /media/<file>                                 a picture or a video
// A missing or wrong session is refused (403); what the data lacks is 404.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class InstagramStandIn(private val dir: File = File("stubs/server")) : Closeable {
    private val data = JSONObject(File(dir, "instagram.json").readText())
    private val users = data.getJSONArray("users").objects().associateBy { it.getString("pk") }
    private val posts = data.getJSONArray("posts").objects().associateBy { it.getString("code") }
    private val sessions = HashMap<String, String>()
    /**
     * Unlike instagram.com, which serves HTTPS on fixed hosts, this server speaks plain HTTP on
     * the loopback address at a port the system picks, so baseUrl is known only once it is
     * created.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val viewer = viewer(exchange.requestHeaders.getFirst("Cookie"))
        var id = ""
        fun route(pattern: String) = Regex(pattern).matchEntire(path)?.also { id = it.groupValues.getOrElse(1) { "" } } != null
        when {
            route("/media/([\\w.-]+)") -> File(dir, "media/$id").let {
                if (it.isFile) send(exchange, 200, it.readBytes(), if (id.endsWith(".mp4")) "video/mp4" else "image/jpeg")
                else sendJson(exchange, 404, fail("no such file"))
            }
            route("/accounts/login/ajax/") -> login(exchange)
            viewer == null && path.startsWith("/api/") -> sendJson(exchange, 403, fail("login_required"))
            route("/api/v1/users/(\\d+)/info") ->
                if (id == viewer!!.getString("pk")) sendJson(exchange, 200, JSONObject().put("user", user(viewer)).put("status", "ok"))
                else sendJson(exchange, 403, fail("not your account"))
            route("/api/v1/feed/reels_tray/") -> sendJson(exchange, 200, tray(viewer!!))
            route("/api/v1/feed/user/(\\d+)/reel_media/") -> users[id]?.let {
                sendJson(exchange, 200, JSONObject().put("items", JSONArray(it.getJSONArray("stories").objects().map { story -> story(story) })))
            } ?: sendJson(exchange, 404, fail("no such user"))
            exchange.requestURI.query != "__a=1" -> sendJson(exchange, 404, fail("not found"))
            route("/p/([\\w-]+)/") -> posts[id]?.let { sendJson(exchange, 200, JSONObject().put("graphql", post(it, viewer))) }
                ?: sendJson(exchange, 404, fail("no such post"))
            route("/([\\w.]+)/") -> users.values.find { it.getString("username") == id }?.let {
                sendJson(exchange, 200, JSONObject().put("logging_page_id", "profilePage_" + it.getString("pk"))
                    .put("graphql", JSONObject().put("user", user(it).put("profile_pic_url_hd", media(it.getString("picture"))))))
            } ?: sendJson(exchange, 404, fail("no such user"))
            else -> sendJson(exchange, 404, fail("not found"))
        }
    }

    /** A right username and password gets a new session, as cookies of instagram.com. */
    private fun login(exchange: HttpExchange) {
        val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        // Instagram's web login also demands a CSRF token sent back as a header; this one checks
        // only the plain username and password fields.
        val user = users.values.find { it.getString("username") == form["username"] && it.getString("password") == form["password"] }
            ?: return sendJson(exchange, 403, fail("wrong username or password"))
        val pk = user.getString("pk")
        val session = pk + "%3A" + UUID.randomUUID().toString().replace("-", "")
        // Sessions live only in this server's memory and vanish when it closes, unlike
        // Instagram's, which last beyond any one server.
        synchronized(sessions) { sessions[session] = pk }
        val cookies = listOf("csrftoken=" + UUID.randomUUID().toString().take(12), "mid=" + UUID.randomUUID().toString().take(8),
            "ds_user_id=$pk", "sessionid=$session", "rur=FTW")
        cookies.forEach { exchange.responseHeaders.add("Set-Cookie", "$it; Domain=.instagram.com; Path=/") }
        sendJson(exchange, 200, JSONObject().put("authenticated", true).put("userId", pk))
    }

    /** The account whose ds_user_id and sessionid cookies belong together. */
    private fun viewer(cookie: String?): JSONObject? {
        val values = cookie.orEmpty().split(";").associate { it.substringBefore("=").trim() to it.substringAfter("=").trim() }
        val pk = synchronized(sessions) { sessions[values["sessionid"]] }
        return if (pk != null && pk == values["ds_user_id"]) users[pk] else null
    }

    private fun tray(viewer: JSONObject): JSONObject {
        val following = viewer.getJSONArray("following").strings()
        if (following.isEmpty()) return JSONObject().put("status", "ok")
        val tray = following.mapNotNull { users[it] }.filter { it.getJSONArray("stories").length() > 0 }
            .map { JSONObject().put("id", it.getString("pk")).put("user", user(it)) }
        return JSONObject().put("tray", JSONArray(tray)).put("status", "ok")
    }

    private fun story(story: JSONObject): JSONObject {
        val file = story.getString("file")
        val item = JSONObject().put("media_type", if (file.endsWith(".mp4")) 2 else 1)
            .put("image_versions2", JSONObject().put("candidates", JSONArray().put(JSONObject().put("url", media(story.optString("still", file))))))
        return if (file.endsWith(".mp4")) item.put("video_versions", JSONArray().put(JSONObject().put("url", media(file)))) else item
    }

    private fun post(post: JSONObject, viewer: JSONObject?): JSONObject {
        val owner = users.getValue(post.getString("owner"))
        val followed = viewer != null && owner.getString("pk") in viewer.getJSONArray("following").strings()
        val items = post.getJSONArray("items").objects().map { node(it) }
        val media = node(post.getJSONArray("items").getJSONObject(0))
            .put("shortcode", post.getString("code"))
            .put("owner", user(owner).put("followed_by_viewer", followed))
            .put("edge_media_to_caption", JSONObject().put("edges", JSONArray().put(JSONObject().put("node", JSONObject().put("text", post.getString("caption"))))))
            .put("edge_media_preview_like", JSONObject().put("count", post.getInt("likes")))
            .put("edge_media_to_comment", JSONObject().put("count", post.getInt("comments")))
        if (items.size > 1) media.put("edge_sidecar_to_children", JSONObject().put("edges", JSONArray(items.map { JSONObject().put("node", it) })))
        return JSONObject().put("shortcode_media", media)
    }

    private fun node(item: JSONObject): JSONObject {
        val file = item.getString("file")
        val node = JSONObject().put("is_video", file.endsWith(".mp4")).put("display_url", media(item.optString("still", file)))
        return if (file.endsWith(".mp4")) node.put("video_url", media(file)) else node
    }

    private fun user(user: JSONObject) = JSONObject().put("pk", user.getString("pk")).put("username", user.getString("username"))
        .put("full_name", user.getString("full_name")).put("is_private", user.getBoolean("is_private"))
        .put("profile_pic_url", media(user.getString("picture")))

    private fun media(file: String) = "$baseUrl/media/$file"

    private fun fail(message: String) = JSONObject().put("message", message).put("status", "fail")

    private fun sendJson(exchange: HttpExchange, status: Int, body: JSONObject) =
        send(exchange, status, body.toString().toByteArray(), "application/json")

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun JSONArray.strings() = (0 until length()).map { getString(it) }
}
