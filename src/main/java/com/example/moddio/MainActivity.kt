/*
 * Shows the modd.io site in a WebView. The start address comes from the intent: a deep-link data
 * URI, a "link" extra for the "play" task, or the logout endpoint for the "logout" task. Links are
 * accepted only if isModdioUrl approves them. The session cookie from UserData is set before
 * loading and is set again or cleared in onResume. A bridge named "JSBridge" lets the page open
 * login or hand over user and game data, which fill UserData and ApiData and open HomeScreen. The
 * client from settingUpWebView makes play pages fullscreen landscape, sends other modd.io pages to
 * HomeScreen and opens other sites outside the app.
 */
package com.example.moddio

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.example.moddio.services.OneSignalService
import com.example.moddio.singletons.ApiData
import com.example.moddio.singletons.UserData
import org.json.JSONArray
import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    private lateinit var myWebView: WebView
    private lateinit var webSettings: WebSettings
    private lateinit var progressBar: RelativeLayout

    /**
     * Stays empty unless the intent gives an accepted link or the logout task.
     */
    private var loadUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        progressBar = findViewById(R.id.prg)
        OneSignalService().initOneSignal(this)
        if (intent.data != null) {
            val dataUrl = intent.data.toString()
            if (isModdioUrl(dataUrl)) loadUrl = dataUrl
        }
        // This check comes after the deep link, so a play link replaces it. The "link" extra must
        // be present, or the !! throws.
        if (intent.getStringExtra("task") == "play") {
            val link = intent.getStringExtra("link")!!
            if (isModdioUrl(link)) loadUrl = link
            progressBar.visibility = View.VISIBLE
        } else if (intent.getStringExtra("task") == "logout")  loadUrl = "https://modd.io/api/v1/app/logout"

        myWebView = findViewById(R.id.webview)
        webSettings = myWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.userAgentString = "moddioapp"

        // The client from settingUpWebView replaces this one a few lines below.
        myWebView.webViewClient = WebViewClient()

        // setting cookiee
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // The whole connectsid value is passed as the cookie string, so it must already be in
        // name=value form to be stored.
        cookieManager.setCookie("www.modd.io", UserData.connectsid)
        myWebView.loadUrl(loadUrl)
        myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        settingUpWebView()
        myWebView.settings.javaScriptEnabled = true

        progressBar.visibility = View.VISIBLE

        // Bridge called from the web page's JavaScript
        myWebView.addJavascriptInterface(object {
            private val handler: Handler = Handler()


            @JavascriptInterface
            fun openLoginActivity() {

                val intent = Intent(this@MainActivity, LoginActivity::class.java)
                intent.putExtra("isFromWebView", true)
                startActivity(intent)

            }

            @JavascriptInterface
            fun closeLogin(props: String) {

                // props must be JSON with a string "gameList"; if the key is missing, getString
                // throws JSONException.
                val jsonObject = JSONObject(props)
                val gameList = jsonObject.getString("gameList")
                ApiData.loadGameList(gameList)
                val intent =
                    Intent(this@MainActivity, HomeScreen::class.java)
                startActivity(intent)

            }

            @JavascriptInterface
            fun isLoggedIn(user_details: String) {
                // Empty details do nothing. Otherwise "_id" must be a string and "games" a
                // JSONArray, which is turned back into text for loadGames.
                if (user_details != "") {

                    UserData.user = JSONObject(user_details)
                    UserData.id = UserData.user.get(
                        "_id"
                    ) as String

                    val games = UserData.user.get("games") as JSONArray
                    UserData.loadGames(
                        games.toString()
                    )
                    val g = UserData.user.getString("gameList")
                    ApiData.loadGameList(g)
                    val intent =
                        Intent(this@MainActivity, HomeScreen::class.java)
                    startActivity(intent)

                }
            }
        }, "JSBridge")

    }

    private fun isModdioUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val host = uri.host?.lowercase() ?: return false
        val scheme = uri.scheme?.lowercase()
        return (scheme == "https" || scheme == "http") &&
                (host == "modd.io" || host.endsWith(".modd.io"))
    }

    // A page that no app can show, such as the blank page of a start without a link, stays here.
    private fun openOutside(url: String) {
        try {
            // If no app can handle the link, the exception is swallowed and nothing happens.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
        }
    }

    fun settingUpWebView() {
        myWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favIcon: Bitmap?) {
                // On every page start this defines window.ReactNativeWebView, with postMessage set
                // to the value true rather than to a function.
                myWebView.evaluateJavascript("window.ReactNativeWebView = {postMessage : true};",
                    null)
                progressBar.visibility = View.VISIBLE
                if (url?.contains("play") == true) {
                    if (url?.contains("modd.io/play") == true) {
                        // Display cutout modes exist only from API 28, so the short-edges layout
                        // is applied only there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            window.setFlags(
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                            window.attributes.layoutInDisplayCutoutMode =
                                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                        }

                        window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_FULLSCREEN

                        val windowInsetsController =
                            WindowInsetsControllerCompat(window, window.decorView)

                        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
                        // The user agent changes only here and is never set back, so later loads
                        // in this WebView keep the browser string.
                        webSettings.userAgentString =
                            "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.5481.65 Mobile Safari/537.36"
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    }

                } else if (url?.contains("modd.io/") == true) {
                    startActivity(Intent(this@MainActivity, HomeScreen::class.java))

                } else if (url != null) {
                    openOutside(url)

                }
            }

            // Only the platform's own pages load here, where the bridge is; any other link opens
            // outside the app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning false lets the WebView load the page itself; returning true cancels
                // the load after handing the link to another app.
                if (url == null || isModdioUrl(url)) return false
                openOutside(url)
                return true
            }


            override fun onPageFinished(view: WebView, url: String) {
                // Hides the overlay that onPageStarted showed.
                progressBar.visibility = View.GONE
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse,
            ) {
                // Only defers to the default handling; HTTP error statuses get no special
                // treatment here.
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String,
            ) {
                // This older four-argument overload reports load failures as a short toast with
                // the description.
                Toast.makeText(this@MainActivity, "Error:$description", Toast.LENGTH_SHORT).show()
            }
        }

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
         // onResume also runs right after onCreate, so the first page is reloaded at once. An
         // empty connectsid clears all cookies, so the reload happens signed out; otherwise the
         // cookie is set again first.
         CookieManager.getInstance().apply {
            setAcceptCookie(true)
            if (UserData.connectsid != "")
                setCookie(
                    "www.modd.io",
                    UserData.connectsid
                )
            else
                removeAllCookies(null)
        }.also { myWebView.reload() }



    }

    override fun onBackPressed() { // if your webview can go back it will go back
        if (myWebView.canGoBack())
            myWebView.goBack()
        else super.onBackPressed()
        // if your webview cannot go back
        // it will exit the application
    }

}
