/*
 * Calls HaberApi directly against the shared TestServer to check error messages, news query
 * filters and the auth header. message runs a call that must fail and returns the ApiError's text.
 * One test points the haber.baseUrl system property at a throwaway local server and restores it in
 * finally.
 */
package com.telberen.app

import com.sun.net.httpserver.HttpServer
import com.telberen.app.data.ApiError
import com.telberen.app.data.HaberApi
import com.telberen.app.data.Profile
import com.telberen.app.data.SourcePrefs
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** HaberApi against the server's replacement: its rules reached through the app's client. */
class ApiTest {
    private val server = TestServer.server

    /**
     * The call must throw. The exception is cast to ApiError and its message returned.
     */
    private fun message(block: suspend () -> Unit) = (runCatching { runBlocking { block() } }.exceptionOrNull() as ApiError).message

    @Test fun errorsReachTheUserAsFriendlyMessages() {
        assertEquals("Kullanıcı adı ya da şifre hatalı.", message { HaberApi.login("kimse", "sifre-123") })
        // Port 0 picks a free port; every path answers 500 with no body, which is what -1
        // requests.
        val plain = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(500, -1); it.close() }; start()
        }
        try {
            System.setProperty("haber.baseUrl", "http://localhost:${plain.address.port}/")
            assertEquals("Bir sorun oluştu, tekrar dene.", message { HaberApi.login("a", "b") })
            // Once the server is stopped its port refuses connections, which gives the
            // connectivity message instead of the generic one.
            plain.stop(0)
            assertEquals("Sunucuya bağlanılamadı. İnternet bağlantını kontrol et.", message { HaberApi.login("a", "b") })
        } finally {
            // Restored in finally, so later tests reach the shared server even if an assertion
            // above fails.
            System.setProperty("haber.baseUrl", server.baseUrl)
        }
    }

    @Test fun newsQueryCarriesCategoriesKeywordsFavouritesAndBlocks() = runBlocking {
        val spor = HaberApi.news(setOf("spor"))
        assertTrue(spor.isNotEmpty() && spor.all { it.category == "spor" })
        // Checks each consecutive pair, which means the items are ordered newest first.
        assertTrue(spor.zipWithNext().all { (a, b) -> a.createdAt >= b.createdAt })
        // A keyword brings items from any category.
        assertTrue(HaberApi.news(setOf("spor"), prefs = SourcePrefs(keywords = listOf("BORSA"))).any { it.category == "ekonomi" })
        // With a limit of 5 and one favourite, all five items come from that source.
        val fav = HaberApi.news(emptySet(), 5, SourcePrefs(favorites = listOf("Ege Gazetesi")))
        assertEquals(5, fav.size)
        assertTrue(fav.all { it.sourceName == "Ege Gazetesi" })
        assertFalse(HaberApi.news(emptySet(), 100, SourcePrefs(blocked = listOf("Anka Haber"))).any { it.sourceName == "Anka Haber" })
        // A comma inside one name is not a list separator: nothing is blocked by "Anka Haber,Ege Gazetesi".
        val both = HaberApi.news(emptySet(), 100, SourcePrefs(blocked = listOf("Anka Haber,Ege Gazetesi"))).map { it.sourceName }
        assertTrue("Anka Haber" in both && "Ege Gazetesi" in both)
    }

    @Test fun authTokenTravelsInTheHeader() = runBlocking {
        // Uses the token returned by register. The server records that username against the device
        // id, as the check below reads.
        HaberApi.authToken = HaberApi.register("ela_t", "parola-123", Profile("Ela"), setOf("spor")).token
        assertTrue(HaberApi.registerDevice("cihaz-1", setOf("spor")))
        assertEquals("ela_t", server.devices.getValue("cihaz-1").second)
        HaberApi.authToken = "oturum-yok"
        assertFalse(HaberApi.registerDevice("cihaz-2", setOf("spor")))
        HaberApi.authToken = null
        // With no token the device still registers, and no user is attached.
        assertTrue(HaberApi.registerDevice("cihaz-3", emptySet()))
        assertEquals(null, server.devices.getValue("cihaz-3").second)
    }
}
