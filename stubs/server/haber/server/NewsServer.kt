// Replacement for the Haber news server that HaberApi calls, which can't be had here: a small
// working server on the JDK's HttpServer, for this machine only. It serves the endpoints HaberApi
// uses under /api/v1/ from its own data file (stubs/server/haber-data.json): users and sessions
// (X-Auth-Token), device registrations, categories, news filtered by category / favourite /
// keyword / blocked source, pop-ups and their events, about, and the images its news name.
package haber.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.Normalizer
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put

@Serializable
data class Account(
    val id: Int,
    val username: String,
    val name: String? = null,
    val gender: String? = null,
    val age: Int? = null,
    val categories: List<String> = emptyList(),
    val keywords: List<String> = emptyList(),
    val favSources: List<String> = emptyList(),
    val blockedSources: List<String> = emptyList(),
)

@Serializable
data class Device(
    val token: String,
    val categories: List<String> = emptyList(),
    val name: String? = null,
    val gender: String? = null,
    val age: Int? = null,
    val keywords: List<String>? = null,
    val favSources: List<String>? = null,
    val blockedSources: List<String>? = null,
)

@Serializable
private data class AuthIn(
    val username: String = "", val password: String = "", val name: String? = null,
    val gender: String? = null, val age: Int? = null, val categories: List<String>? = null,
    val keywords: List<String>? = null, val favSources: List<String>? = null, val blockedSources: List<String>? = null,
)

@Serializable private data class PasswordIn(val oldPassword: String = "", val newPassword: String = "")
@Serializable private data class PasswordOnlyIn(val password: String = "")
@Serializable private data class EventIn(val type: String = "")

@Serializable
private data class Item(
    val id: Long, val title: String, val summary: String = "", val body: String = "", val image: String? = null,
    val url: String? = null, val category: String, val sourceName: String, val sponsored: Boolean = false,
    val ageMinutes: Int = 0,
)

@Serializable private data class Cat(val id: Int, val slug: String, val name: String)

@Serializable
private data class Data(val categories: List<Cat>, val news: List<Item>, val popups: List<JsonObject>, val about: JsonObject)

/** A request answered with an error body {"error": message}. */
private class Refused(val status: Int, message: String) : Exception(message)

class NewsServer(dataFile: File = File(System.getProperty("haber.data", "stubs/server/haber-data.json"))) : Closeable {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val data = json.decodeFromString(Data.serializer(), dataFile.readText())
    private val startedAt = System.currentTimeMillis()
    private val http = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    private class User(var account: Account, var passwordHash: String)

    private val users = ConcurrentHashMap<String, User>()
    private val sessions = ConcurrentHashMap<String, String>() // token -> username key
    private var nextId = 1

    /** Registrations by device token, with the account they were sent under (null = guest). */
    val devices = ConcurrentHashMap<String, Pair<Device, String?>>()

    /** Pop-up events in the order they came: (pop-up id, type). */
    val popupEvents = CopyOnWriteArrayList<Pair<Int, String>>()

    val baseUrl: String get() = "http://localhost:${http.address.port}/"

    init {
        http.executor = Executors.newFixedThreadPool(4)
        http.createContext("/") { ex -> serve(ex) }
        http.start()
    }

    override fun close() = http.stop(0)

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.removePrefix("/")
        try {
            if (path.startsWith("img/")) return image(ex, path.removePrefix("img/").removeSuffix(".png"))
            if (!path.startsWith("api/v1/")) throw Refused(404, "Bulunamadı.")
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val reply = route(ex.requestMethod, path.removePrefix("api/v1/"), query(ex.requestURI.rawQuery), body,
                ex.requestHeaders.getFirst("X-Auth-Token"))
            send(ex, 200, reply.toString())
        } catch (e: Refused) {
            send(ex, e.status, buildJsonObject { put("error", e.message) }.toString())
        } catch (e: Exception) {
            send(ex, 400, buildJsonObject { put("error", "Geçersiz istek.") }.toString())
        } finally {
            ex.close()
        }
    }

    private fun route(method: String, path: String, q: Map<String, List<String>>, body: String, auth: String?): JsonElement =
        when {
            method == "POST" && path == "auth/register" -> register(json.decodeFromString(AuthIn.serializer(), body))
            method == "POST" && path == "auth/login" -> login(json.decodeFromString(AuthIn.serializer(), body))
            method == "POST" && path == "auth/logout" -> { auth?.let { sessions.remove(it) }; JsonObject(emptyMap()) }
            method == "POST" && path == "auth/password" -> changePassword(user(auth), auth!!, json.decodeFromString(PasswordIn.serializer(), body))
            method == "DELETE" && path == "auth/account" -> deleteAccount(user(auth), json.decodeFromString(PasswordOnlyIn.serializer(), body))
            method == "GET" && path == "categories" -> json.encodeToJsonElement(data.categories)
            method == "GET" && path == "news" -> news(q)
            method == "GET" && path == "popups" -> JsonArray(data.popups)
            method == "POST" && path.startsWith("popups/") && path.endsWith("/event") -> popupEvent(path, body)
            method == "GET" && path == "about" -> data.about
            method == "PUT" && path == "devices" -> registerDevice(json.decodeFromString(Device.serializer(), body), auth)
            method == "DELETE" && path == "devices" -> {
                devices.remove(json.decodeFromString(Device.serializer(), body).token)
                buildJsonObject { put("ok", true) }
            }
            else -> throw Refused(404, "Bulunamadı.")
        }

    // ── accounts ──

    private fun hash(pw: String) = MessageDigest.getInstance("SHA-256").digest(pw.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun key(username: String) = username.trim().lowercase(Locale.ROOT)

    private fun user(auth: String?): User =
        auth?.let { sessions[it] }?.let { users[it] } ?: throw Refused(401, "Oturumun sona erdi, tekrar giriş yap.")

    private fun session(u: User): JsonElement {
        val token = UUID.randomUUID().toString()
        sessions[token] = key(u.account.username)
        return buildJsonObject { put("token", token); put("user", json.encodeToJsonElement(u.account)) }
    }

    @Synchronized
    private fun register(b: AuthIn): JsonElement {
        val k = key(b.username)
        if (!Regex("^[a-z0-9_.]{3,24}$").matches(k)) throw Refused(400, "Kullanıcı adı 3-24 karakter olmalı (harf, rakam, _ ve .)")
        if (b.password.length < 8) throw Refused(400, "Şifre en az 8 karakter olmalı")
        if (users.containsKey(k)) throw Refused(409, "Bu kullanıcı adı alınmış.")
        val u = User(
            Account(nextId++, b.username.trim(), b.name, b.gender, b.age, b.categories.orEmpty(), b.keywords.orEmpty(),
                b.favSources.orEmpty(), b.blockedSources.orEmpty()),
            hash(b.password),
        )
        users[k] = u
        return session(u)
    }

    private fun login(b: AuthIn): JsonElement {
        val u = users[key(b.username)]
        if (u == null || u.passwordHash != hash(b.password)) throw Refused(401, "Kullanıcı adı ya da şifre hatalı.")
        return session(u)
    }

    private fun changePassword(u: User, current: String, b: PasswordIn): JsonElement {
        if (u.passwordHash != hash(b.oldPassword)) throw Refused(403, "Mevcut şifren hatalı.")
        if (b.newPassword.length < 8) throw Refused(400, "Yeni şifre en az 8 karakter olmalı")
        u.passwordHash = hash(b.newPassword)
        // Other devices' sessions end; this one stays.
        sessions.entries.removeIf { it.value == key(u.account.username) && it.key != current }
        return buildJsonObject { put("ok", true) }
    }

    private fun deleteAccount(u: User, b: PasswordOnlyIn): JsonElement {
        if (u.passwordHash != hash(b.password)) throw Refused(403, "Şifren hatalı.")
        val k = key(u.account.username)
        users.remove(k)
        sessions.entries.removeIf { it.value == k }
        devices.replaceAll { _, v -> if (v.second == k) v.first to null else v }
        return buildJsonObject { put("ok", true) }
    }

    private fun registerDevice(d: Device, auth: String?): JsonElement {
        if (d.token.isBlank()) throw Refused(400, "Cihaz anahtarı yok.")
        val owner = auth?.let { sessions[it] }
        devices[d.token] = d to owner
        // A token that is no live session tells the app to sign out.
        return buildJsonObject { put("ok", true); put("auth", auth == null || owner != null) }
    }

    // ── news ──

    private fun fold(s: String): String =
        Normalizer.normalize(s.replace('ı', 'i').replace('İ', 'i').lowercase(Locale.ROOT), Normalizer.Form.NFD)
            .replace(Regex("\\p{M}"), "")

    private fun news(q: Map<String, List<String>>): JsonElement {
        val limit = q["limit"]?.firstOrNull()?.toIntOrNull()?.coerceIn(1, 100) ?: 30
        val cats = q["category"].orEmpty().toSet()
        val favs = q["fav"].orEmpty().map { fold(it.trim()) }.toSet()
        val kws = q["kw"].orEmpty().map { fold(it.trim()) }.filter { it.isNotEmpty() }
        val blocked = q["block"].orEmpty().map { fold(it.trim()) }.toSet()
        val picked = data.news
            .filter { n ->
                val inCats = cats.isEmpty() || n.category in cats
                inCats || kws.any { fold(n.title + " " + n.summary).contains(it) }
            }
            .filter { fold(it.sourceName) !in blocked }
            .sortedBy { it.ageMinutes }
            .sortedByDescending { fold(it.sourceName) in favs }
            .take(limit)
        return JsonArray(picked.map { n ->
            buildJsonObject {
                put("id", n.id); put("title", n.title); put("summary", n.summary); put("body", n.body)
                n.image?.let { put("imageUrl", "${baseUrl}img/$it.png") }
                n.url?.let { put("url", it) }
                put("category", n.category)
                put("categoryName", data.categories.firstOrNull { it.slug == n.category }?.name ?: n.category)
                put("sourceName", n.sourceName); put("sponsored", n.sponsored)
                put("createdAt", startedAt - n.ageMinutes * 60_000L)
            }
        })
    }

    private fun popupEvent(path: String, body: String): JsonElement {
        val id = path.removePrefix("popups/").removeSuffix("/event").toIntOrNull() ?: throw Refused(404, "Bulunamadı.")
        if (data.popups.none { it["id"].toString() == id.toString() }) throw Refused(404, "Bulunamadı.")
        popupEvents += id to json.decodeFromString(EventIn.serializer(), body).type
        return buildJsonObject { put("ok", true) }
    }

    // ── plumbing ──

    private fun query(raw: String?): Map<String, List<String>> =
        raw.orEmpty().split('&').filter { it.contains('=') }.associate { p ->
            val (k, v) = p.split('=', limit = 2)
            k to v.split(',').map { URLDecoder.decode(it, "UTF-8") }.filter { it.isNotEmpty() }
        }

    private fun image(ex: HttpExchange, name: String) {
        val img = BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(Color.HSBtoRGB((name.hashCode() and 0xffff) / 65535f, 0.55f, 0.8f))
        g.fillRect(0, 0, 320, 200)
        g.dispose()
        val out = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        ex.responseHeaders.add("Content-Type", "image/png")
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.write(out)
    }

    private fun send(ex: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
