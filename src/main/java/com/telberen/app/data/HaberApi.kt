/*
 * A singleton HTTP client for a news backend. Each public method builds an OkHttp request against
 * url(), sends it through call(), and decodes the JSON reply with kotlinx.serialization. call()
 * runs the blocking request on the IO dispatcher and attaches the shared authToken. It turns
 * failed replies into errors. register, login, changePassword and deleteAccount are wrapped in
 * friendly(), which turns connection and unexpected failures into user-facing ApiError messages;
 * logout and popupEvent discard failures, while the other reads let exceptions reach the caller.
 * fetchBitmap uses a derived client with a shorter call timeout and downsamples wide images.
 */
package com.telberen.app.data

import android.graphics.Bitmap
import com.telberen.app.BuildConfig
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object HaberApi {
    /**
     * ignoreUnknownKeys lets server replies carry extra fields without failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * One shared client with a 10 s connect and 15 s read timeout; fetchBitmap derives its own
     * client from it.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    private val jsonType = "application/json".toMediaType()

    /** Varsa her isteğe `X-Auth-Token` başlığı olarak eklenir. */
    @Volatile
    var authToken: String? = null

    private suspend fun call(req: Request): String = withContext(Dispatchers.IO) {
        // The token is read at send time, so a value set on another thread (authToken is
        // @Volatile) applies to the next call; with a null token the request goes out unchanged.
        val r = authToken?.let { req.newBuilder().header("X-Auth-Token", it).build() } ?: req
        client.newCall(r).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            // A failed reply whose body decodes as ErrorReply becomes an ApiError with that text;
            // an empty, non-JSON or otherwise undecodable body falls through to error(), which
            // throws IllegalStateException such as "HTTP 502".
            if (!resp.isSuccessful) {
                // sunucu bir hata döndürdüyse onun mesajını göster
                runCatching { json.decodeFromString(ErrorReply.serializer(), body).error }
                    .getOrNull()?.let { throw ApiError(it) }
                error("HTTP ${resp.code}")
            }
            // On success the raw body text is returned, which is empty when the response has no
            // body.
            body
        }
    }

    /** Uygulama genelinde ortak hata sarmalayıcısı — her ağ çağrısındaki aynı try/catch yerine.
     *  Mesajı sunucudan gelen (ApiError) ile aynen geçirir; bağlantı/bilinmeyen hatayı kullanıcıca çevirir. */
    private suspend fun <T> friendly(block: suspend () -> T): T = try {
        block()
    } catch (e: ApiError) {
        // ApiError is rethrown first so the server's own message reaches the user unchanged.
        throw e
    } catch (e: CancellationException) {
        // CancellationException is a subclass of IllegalStateException, so without this branch
        // coroutine cancellation would be turned into the generic message below.
        throw e
    } catch (e: IOException) {
        // IOException covers timeouts, unreachable hosts and dropped connections.
        throw ApiError("Sunucuya bağlanılamadı. İnternet bağlantını kontrol et.")
    } catch (e: Exception) {
        // Catches everything else, including call()'s "HTTP <code>" error and JSON decoding
        // failures.
        throw ApiError("Bir sorun oluştu, tekrar dene.")
    }

    // ── Hesap ──────────────
    suspend fun register(
        username: String, password: String, profile: Profile,
        categories: Set<String>, prefs: SourcePrefs = SourcePrefs(),
    ): AuthResult = friendly {
        // A blank name is sent as null rather than as an empty string.
        val body = json.encodeToString(AuthBody.serializer(), AuthBody(
            username, password,
            name = profile.name.ifBlank { null }, gender = profile.gender, age = profile.age,
            categories = categories.toList(),
            // mevcut filtreyi en başta bağla
            keywords = prefs.keywords, favSources = prefs.favorites, blockedSources = prefs.blocked,
        ))
        val raw = call(Request.Builder().url(url("auth/register"))
            .post(body.toRequestBody(jsonType)).build())
        // The decoded AuthResult is only returned; nothing here stores it into authToken.
        json.decodeFromString(AuthResult.serializer(), raw)
    }

    suspend fun login(username: String, password: String): AuthResult = friendly {
        // Only username and password are passed; AuthBody's other fields keep their defaults.
        val body = json.encodeToString(AuthBody.serializer(), AuthBody(username, password))
        val raw = call(Request.Builder().url(url("auth/login"))
            .post(body.toRequestBody(jsonType)).build())
        json.decodeFromString(AuthResult.serializer(), raw)
    }

    suspend fun logout() {
        // Any failure, HTTP or network, is discarded, so the caller cannot tell whether the server
        // saw the logout.
        runCatching {
            call(Request.Builder().url(url("auth/logout"))
                .post("{}".toRequestBody(jsonType)).build())
        }
    }

    /** Oturum açıkken şifre değiştir. Hata varsa sunucu mesajıyla fırlatır. */
    suspend fun changePassword(old: String, new: String): String = friendly {
        val body = json.encodeToString(PasswordBody.serializer(), PasswordBody(old, new))
        // The String result is the raw server reply body.
        call(Request.Builder().url(url("auth/password"))
            .post(body.toRequestBody(jsonType)).build())
    }

    /** Hesabı sil. Şifre onayı gerekir. */
    suspend fun deleteAccount(password: String): String = friendly {
        val body = json.encodeToString(PasswordOnly.serializer(), PasswordOnly(password))
        call(Request.Builder().url(url("auth/account"))
            .delete(body.toRequestBody(jsonType)).build())
    }

    // Sunucu adresi BuildConfig.BASE_URL; "haber.baseUrl" sistem özelliği bu makinedeki bir sunucuya yönlendirir.
    private fun url(path: String) = System.getProperty("haber.baseUrl", BuildConfig.BASE_URL) + "api/v1/$path"

    /**
     * Not wrapped in friendly(), so IOException and call()'s IllegalStateException reach the
     * caller; the same holds for news, popups, about and the device methods.
     */
    suspend fun categories(): List<Category> {
        val body = call(Request.Builder().url(url("categories")).build())
        return json.decodeFromString(ListSerializer(Category.serializer()), body)
    }

    suspend fun news(categories: Set<String>, limit: Int = 30,
                     prefs: SourcePrefs = SourcePrefs()): List<News> {
        // kategori + kaynak + anahtar kelime + engellenen filtreleri sorguya eklenir
        var q = if (categories.isEmpty()) "" else "&category=" + categories.joinToString(",")
        // Commas inside each value become spaces before URL-encoding, because the comma separates
        // values; a source "A, B" is sent as "A++B".
        if (prefs.favorites.isNotEmpty()) q += "&fav=" + prefs.favorites.joinToString(",") { URLEncoder.encode(it.replace(",", " "), "UTF-8") }
        if (prefs.keywords.isNotEmpty()) q += "&kw=" + prefs.keywords.joinToString(",") { URLEncoder.encode(it.replace(",", " "), "UTF-8") }
        if (prefs.blocked.isNotEmpty()) q += "&block=" + prefs.blocked.joinToString(",") { URLEncoder.encode(it.replace(",", " "), "UTF-8") }
        // With categories {"spor"}, limit 30 and empty prefs the path is
        // news?limit=30&category=spor; category names are joined without encoding.
        val body = call(Request.Builder().url(url("news?limit=$limit$q")).build())
        return json.decodeFromString(ListSerializer(News.serializer()), body)
    }

    suspend fun popups(): List<Popup> {
        val body = call(Request.Builder().url(url("popups")).build())
        return json.decodeFromString(ListSerializer(Popup.serializer()), body)
    }

    /** Afiş olayını (ör. gösterim, tıklama) sunucuya bildirir. Hata sessizdir. */
    suspend fun popupEvent(id: Int, type: String) {
        runCatching {
            // Only the event type goes in the body; the popup id is in the path. Failures are
            // ignored.
            val body = json.encodeToString(PopupEvent.serializer(), PopupEvent(type))
            call(Request.Builder().url(url("popups/$id/event"))
                .post(body.toRequestBody(jsonType)).build())
        }
    }

    /** "Hakkında" bilgisini sunucudan çeker. */
    suspend fun about(): About {
        val body = call(Request.Builder().url(url("about")).build())
        return json.decodeFromString(About.serializer(), body)
    }

    /** Cihaz kaydını sunucudan siler. */
    suspend fun unregisterDevice(token: String) {
        // Removal uses DELETE on the same devices endpoint that registerDevice PUTs to, with an
        // empty category list.
        val body = json.encodeToString(DeviceBody.serializer(),
            DeviceBody(token = token, categories = emptyList()))
        call(Request.Builder().url(url("devices")).delete(body.toRequestBody(jsonType)).build())
    }

    /** Cihazı kategori, profil ve filtreleriyle kaydeder.
     *  @return sunucu yanıtındaki `auth` değeri; yanıt çözülemezse true. */
    suspend fun registerDevice(token: String, categories: Set<String>,
                               profile: Profile? = null, prefs: SourcePrefs? = null): Boolean {
        // A null profile or prefs leaves the matching fields null.
        val body = json.encodeToString(DeviceBody.serializer(), DeviceBody(
            token = token,
            categories = categories.toList(),
            name = profile?.name?.ifBlank { null },
            gender = profile?.gender,
            age = profile?.age,
            keywords = prefs?.keywords,
            favSources = prefs?.favorites,
            blockedSources = prefs?.blocked,
        ))
        val req = Request.Builder().url(url("devices")).put(body.toRequestBody(jsonType)).build()
        // call() throws on HTTP failure, so only a successful reply that fails to decode defaults
        // to true.
        val respBody = call(req)
        // yanıt çözülemezse true sayılır (call başarısızsa zaten fırlatır)
        return runCatching {
            json.decodeFromString(DeviceReply.serializer(), respBody).auth
        }.getOrDefault(true)
    }

    /** Bir URL'den görseli çeker; genişliği maxWidth'i aşarsa örnekleyerek küçültür. */
    suspend fun fetchBitmap(url: String, maxWidth: Int = 1024): Bitmap? =
        withContext(Dispatchers.IO) {
            runCatching {
                // The derived client shares the parent's connection pool and adds a 6 s limit on
                // the whole call.
                val c = client.newBuilder().callTimeout(6, TimeUnit.SECONDS).build()
                c.newCall(Request.Builder().url(url)
                    .header("User-Agent", USER_AGENT).build()).execute().use { resp ->
                    if (!resp.isSuccessful) return@runCatching null
                    // A missing body or a failed status yields null instead of an exception.
                    val bytes = resp.body?.bytes() ?: return@runCatching null
                    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    // This pass reads only the image dimensions into bounds without allocating
                    // pixels.
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                    var sample = 1
                    // sample doubles until the scaled width fits; a 3000 px image with maxWidth
                    // 1024 goes 1, 2, 4 and stops at 4 (750 px). If the bounds cannot be read,
                    // outWidth is -1 and the loop does not run.
                    while (bounds.outWidth / sample > maxWidth) sample *= 2
                    // Returns null when the bytes are not a decodable image.
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size,
                        BitmapFactory.Options().apply { inSampleSize = sample })
                }
            }.getOrNull()
        }

    /**
     * Sent as User-Agent only on image requests.
     */
    const val USER_AGENT = "Mozilla/5.0 (Linux; Android 14) HaberApp/1.0"
}
