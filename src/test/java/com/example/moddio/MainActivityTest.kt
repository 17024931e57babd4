/*
 * Drives MainActivity under Robolectric and checks four things: which links its WebView loads,
 * what the object registered as "JSBridge" does with the page's calls, how the WebViewClient
 * routes navigations, and how the session cookie follows UserData.connectsid. The helpers build
 * the activity from an intent, read the WebView's last loaded URL through its shadow, and call
 * bridge methods by reflection with string arguments. The bridge therefore gets the same kind of
 * call the page makes. Every test starts from freshStart(), so singletons and prefs left by one
 * test don't reach the next.
 */
package com.example.moddio

import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.example.moddio.singletons.ApiData
import com.example.moddio.singletons.UserData
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        freshStart()
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so
     * anything MainActivity loads or registers in those callbacks is in place when the test reads
     * it.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun view(link: String) = open(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    /**
     * This is the URL of the latest loadUrl call. The tests read it as an empty string when
     * nothing was loaded.
     */
    private fun loaded(activity: MainActivity) = shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl

    /**
     * Any bridge method the page can reach can be called here, with no arguments or several string
     * arguments.
     */
    private fun bridge(activity: MainActivity, method: String, vararg args: String) {
        val bridge = shadowOf(activity.findViewById<WebView>(R.id.webview)).getJavascriptInterface("JSBridge")
        // The method is looked up with one String parameter per argument given. A name or argument
        // count that the bridge object lacks throws NoSuchMethodException, which fails the test.
        bridge.javaClass.getMethod(method, *args.map { String::class.java }.toTypedArray()).invoke(bridge, *args)
    }

    /**
     * Has the same fields that PlatformStub.gameJson writes for a game (id, title, slug, redirect
     * path, cover and owner's username), without the optional counts.
     */
    private fun game(id: String, title: String) = JSONObject().put("_id", id).put("title", title).put("gameSlug", id)
        .put("toRedirect", "/play/$id").put("cover", "").put("owner", JSONObject().put("local", JSONObject().put("username", "bob")))

    @Test
    fun aPlatformLinkOpensInTheWebViewWhoseBridgeSignsInAndNavigates() {
        // A platform link given as ACTION_VIEW data is loaded unchanged, with its www host and
        // path.
        val activity = view("https://www.modd.io/games/space-race")
        val web = activity.findViewById<WebView>(R.id.webview)
        assertEquals("https://www.modd.io/games/space-race", loaded(activity))

        // The login screen is told, through the isFromWebView extra, that it was opened from the
        // page.
        bridge(activity, "openLoginActivity")
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("isFromWebView", false))

        // The page sends gameList as a JSON string nested inside the JSON it passes, so the bridge
        // has to parse twice. One category titled Picks must reach ApiData before HomeScreen
        // starts.
        val gameList = JSONArray().put(JSONObject().put("title", "Picks").put("games", JSONArray().put(game("g9", "Nine"))))
        bridge(activity, "closeLogin", JSONObject().put("gameList", gameList.toString()).toString())
        assertEquals(listOf("Picks"), ApiData.categorizedGameList.map { it.title })
        assertEquals(HomeScreen::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // isLoggedIn takes the user id from _id, the recently played games from "games" (each
        // gameName from its title), and the catalogue from gameList again. It then opens
        // HomeScreen.
        val user = JSONObject().put("_id", "u7").put("games", JSONArray().put(game("g8", "Eight"))).put("gameList", gameList.toString())
        bridge(activity, "isLoggedIn", user.toString())
        assertEquals("u7", UserData.id)
        assertEquals(listOf("Eight"), UserData.recentPlayedGames.map { it.gameName })
        assertEquals(listOf("Picks"), ApiData.categorizedGameList.map { it.title })
        assertEquals(HomeScreen::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A page start on a platform host sends the app to HomeScreen. A page start on another
        // host is handed to an ACTION_VIEW intent with the same URL, so another app opens it.
        shadowOf(web).webViewClient.onPageStarted(web, "https://modd.io/profile", null)
        assertEquals(HomeScreen::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        shadowOf(web).webViewClient.onPageStarted(web, "https://example.org/help", null)
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://example.org/help", outside.dataString)
        // A link of the page loads in the WebView, where the bridge is, only on the platform's hosts.
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://modd.io/games"))
        // Returning true keeps the WebView from loading the outside link, and a VIEW intent for it
        // is started instead.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://example.org/bridge"))
        assertEquals("https://example.org/bridge", shadowOf(activity).nextStartedActivity.dataString)

        // With two history entries canGoBack is true, so back goes one page back in the WebView
        // exactly once instead of leaving the activity.
        shadowOf(web).pushEntryToHistory("https://www.modd.io/games/space-race")
        shadowOf(web).pushEntryToHistory("https://modd.io/games")
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
    }

    @Test
    fun theLinkCheckTakesOnlyThePlatformsHostsAndLogoutLoadsTheLogoutPage() {
        // Plain http is accepted as well as https.
        assertEquals("http://modd.io/x", loaded(view("http://modd.io/x")))
        // This host only ends with the platform's name, the next one only begins with it, and the
        // one after uses another scheme. None of the three loads anything.
        assertEquals("", loaded(view("https://evilmodd.io/x")))
        assertEquals("", loaded(view("https://modd.io.example.com/x")))
        assertEquals("", loaded(view("ftp://modd.io/x")))
        // The "logout" task loads the platform's logout endpoint instead of a link.
        assertEquals("https://modd.io/api/v1/app/logout", loaded(open(Intent().putExtra("task", "logout"))))

        // Started with neither, the blank page that it starts, which no app shows, stays.
        val blank = open(Intent())
        // With checkActivities(true), startActivity throws when no activity resolves the intent.
        // The assertNull below then shows that no start was even tried.
        shadowOf(blank.application).checkActivities(true)
        val web = blank.findViewById<WebView>(R.id.webview)
        shadowOf(web).webViewClient.onPageStarted(web, "about:blank", null)
        assertNull(shadowOf(blank).nextStartedActivity)
    }

    @Test
    fun theBridgeClassShowsWhatThePageSendsOnTheMainThread() {
        val activity = open(Intent())
        val text = TextView(activity)
        // The bridge is built directly around a plain TextView, so what it shows can be read
        // without the page.
        val bridge = JSBridge(activity, text)
        var failure: Throwable? = null
        // Both calls run on a background thread, as the WebView's bridge calls do. The catch
        // stores any exception thrown there so the test can see it; otherwise it would be lost
        // with the thread.
        thread { try { bridge.sendError("oops"); bridge.isLoggedIn("") } catch (t: Throwable) { failure = t } }.join()
        // What the bridge posted to the main looper runs only here; the text and toasts asserted
        // below exist only after this.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(failure)
        assertEquals("shadsk", text.text.toString())
        // One toast comes from sendError and one from isLoggedIn given an empty string.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun theSessionCookieIsSetOnResumeAndRemovedWithoutASession() {
        UserData.connectsid = "connect.sid=s1"
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("connect.sid=s1", CookieManager.getInstance().getCookie("www.modd.io"))
        UserData.connectsid = ""
        // Resuming again with an empty connectsid removes the cookie, so getCookie gives null.
        controller.pause().resume()
        assertNull(CookieManager.getInstance().getCookie("www.modd.io"))
    }
}
