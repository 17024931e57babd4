/*
 * Signs a user in by one of five routes and leaves the user record and session cookie in the
 * UserData singleton and the "user_data" preferences. Username/password and the Facebook and
 * Google tokens go out as form-encoded Volley POSTs. Their parseNetworkResponse keeps the
 * Set-Cookie header, and their listener stores the user from the JSON body and finishes the
 * activity. Discord and Twitter instead load a sign-in page in the embedded WebView, whose script
 * hands user details back through the JSBridge object, which then opens HomeScreen. One spinner
 * dialog is shared by all routes and is dismissed by the response handlers or by the WebViewClient
 * installed in onStart.
 */
package com.example.moddio

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.example.moddio.singletons.UserData
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    lateinit var discord_login :Button
    lateinit var twitter_login :Button
    lateinit var facebook_login: Button
    lateinit var google_login :Button
    /**
     * Request code given to startActivityForResult for the Google picker and matched in
     * onActivityResult; results with any other code go only to the Facebook callback manager.
     */
    val GOOGLE_SIGNIN=100
    private lateinit var webview : WebView
    lateinit var native_login :Button
    lateinit var progressDialog:ProgressDialog
    /**
     * Assigned in onCreate before any button can start a sign-in, which lets onActivityResult
     * dereference it with !!.
     */
    private var callbackManager: CallbackManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        progressDialog = ProgressDialog(this)
        callbackManager = CallbackManager.Factory.create()
        webview =  findViewById(R.id.webview)
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.useWideViewPort = true
        webview.settings.loadWithOverviewMode = true
        // Together with the fixed user agent below, every page in this WebView loads fresh and
        // identifies itself with that string instead of the default browser agent.
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webview.settings.userAgentString = "moddioapp"
        // Replaced in onStart, which always runs after onCreate, by a client that dismisses the
        // spinner.
        webview.webViewClient= WebViewClient()
        // Page script reaches this object under the name JSBridge; any page loaded in this WebView
        // can call it.
        webview.addJavascriptInterface(object : Any() {
        // Created on the main thread during onCreate, so it posts to the main looper; bridge
        // methods run on a WebView background thread, where WebView and activity calls must not be
        // made.
        private val handler = Handler()
        @JavascriptInterface
        fun getUserDetails(details:String){

            Log.d("userdata","received user details")
            val prefs = this@LoginActivity.getSharedPreferences("user_data", Context.MODE_PRIVATE)

            // Parsing happens before the origin check and off the main thread; a payload that is
            // not JSON or lacks "cookie" or "_id" throws here and nothing is stored.
            val userdata  = JSONObject(details)
            val cookieString = userdata.getString("cookie")
            // Example: "a=1; connect.sid=xyz" splits into "a=1" and " connect.sid=xyz", which are
            // trimmed and split on "=", giving a→1 and connect.sid→xyz. A value that contains "="
            // keeps only the text before its first "=", and a repeated name keeps its last value.
            val cookies = cookieString.split(";")
            val cookieData = cookies.map { it.trim().split("=") }
            // A part without "=", such as the empty one after a trailing ";", has no value.
            val cookieMap = cookieData.associate { it[0] to it.getOrNull(1) }
            val connectSid = cookieMap["connect.sid"]
            val userId = userdata.getString("_id")
            // The URL is read on the main thread, and the check uses the page shown when this
            // block runs, not when the script called in.
            handler.post {
                if (!isAppOrigin(webview.url)) {
                    Log.d("userdata","ignored user details from another origin")
                    return@post
                }
                // Stored only for the app's origin; when connect.sid was absent, the saved string
                // still has the "connect.sid=" prefix with the text null as its value.
                UserData.id = userId
                UserData.user = userdata
                UserData.connectsid = "connect.sid=${connectSid};"
                // Same three preference keys that the token and password routes fill; there
                // connectsid comes from the Set-Cookie header instead.
                prefs.edit().putString("user_id",UserData.id).apply()
                prefs.edit().putString("user",UserData.user.toString()).apply()
                prefs.edit().putString("connectsid",UserData.connectsid).apply()
                // Unlike the token routes, this path opens HomeScreen itself and leaves this
                // activity on the back stack.
                val inte = Intent(this@LoginActivity,HomeScreen::class.java)
                startActivity(inte)
                Log.d("connect-sid", if (connectSid != null) "received" else "null")
            }

        }

    }, "JSBridge")




        FacebookSdk.sdkInitialize(this);



        native_login = findViewById(R.id.native_login)
        native_login.setOnClickListener {
            loginUsingUsernameAndPassword()
        }


        // Initialize CallbackManager
        callbackManager = CallbackManager.Factory.create()
        facebook_login = findViewById(R.id.facebook_login)
        facebook_login.setOnClickListener {
            // Each tap starts the Facebook login and registers this callback again on the shared
            // manager; the result arrives through onActivityResult, which forwards it to
            // callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    val accessToken = result.accessToken
                    // Sent with strategy "facebook-token", which makes getBody post it as
                    // access_token rather than id_token.
                    val token = accessToken.token

                    // Use the token to authenticate with your backend server or fetch user information
                      sendToken(token,"facebook-token")
                }

                // Only a dialog is shown; no spinner is up yet, since sendToken shows it only
                // after a successful login.
                override fun onCancel() {
                    val builder = AlertDialog.Builder(this@LoginActivity)
                    builder.setTitle("Login Cancelled")
                    builder.setMessage("Facebook login was not successful.")
                    builder.setPositiveButton("OK") { _, _ ->
                    }
                    val dialog = builder.create()
                    dialog.show()                }

                override fun onError(error: FacebookException) {
                    val builder = AlertDialog.Builder(this@LoginActivity)
                    builder.setTitle("Login Failed")
                    builder.setMessage(error.message)
                    builder.setPositiveButton("OK") { _, _ ->
                    }
                    val dialog = builder.create()
                    dialog.show()
                }
            })
        }

        google_login =  findViewById(R.id.google_login)
        discord_login =  findViewById(R.id.discord_login)
        twitter_login =  findViewById(R.id.twitter_login)

        // requestIdToken makes the returned account carry an ID token, which handleSignInResult
        // forwards to the server.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()

        val mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        google_login.setOnClickListener {
            // Signing out first clears the account remembered by the client, so each tap shows the
            // account picker instead of reusing the last choice.
            mGoogleSignInClient.signOut()
            val signInIntent  = mGoogleSignInClient.signInIntent
            startActivityForResult(signInIntent,GOOGLE_SIGNIN)
        }


        discord_login.setOnClickListener {
            // Shows the WebView and starts the provider sign-in there; the non-cancelable spinner
            // stays up until onPageFinished next fires.
            webview.visibility  = View.VISIBLE
            webview.loadUrl("https://games.example/api/v1/app/auth/discord")
            progressDialog.setTitle("logging in");
            progressDialog.setMessage("Finding your account");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
        twitter_login.setOnClickListener {
            // Same flow as the Discord button, with the other provider's path.
            webview.visibility  = View.VISIBLE
            webview.loadUrl("https://games.example/api/v1/app/auth/twitter")


            progressDialog.setTitle("logging in");
            progressDialog.setMessage("Finding your account");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Only finishes this activity; the screen beneath it on the back stack is shown next.
     */
    fun redirectToApp() {
        finish()
    }

    /**
     * A null URL returns false through the elvis return. Only the https scheme on the bare host or
     * its www form passes; an http page or any other subdomain fails.
     */
    private fun isAppOrigin(url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        return uri.scheme == "https" && (uri.host == "games.example" || uri.host == "www.games.example")
    }
    override fun onStart() {
        super.onStart()
        // Set on every onStart, replacing the client from onCreate or from the previous start;
        // onPageStarted is empty, so only page completion has an effect.
        webview.webViewClient = object :WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Dismisses the spinner whichever route showed it, including one shown by
                // sendToken while a token request is pending.
                progressDialog.dismiss()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == GOOGLE_SIGNIN) {
            // getSignedInAccountFromIntent returns a completed task, so handleSignInResult reads
            // its result synchronously.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            Log.d("google_login",task.isSuccessful.toString())
            handleSignInResult(task)
        }
        // Every result, including the Google one, also goes to the Facebook manager, which acts
        // only on its own request codes.
        callbackManager!!.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts a provider token for server validation; strategy "facebook-token" sends it as
     * access_token, any other strategy as id_token. On a non-error status the user, id and games
     * are stored and the activity finishes; otherwise the server message is shown.
     */
    internal fun sendToken(token : String,strategy :String) {
        val prefs = this@LoginActivity.getSharedPreferences("user_data", Context.MODE_PRIVATE)
        progressDialog.setTitle("logging in");
        progressDialog.setMessage("Finding your account");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // Create a request to the backend API to verify the token
        val listener = Response.Listener<String> { response ->
            Log.d("res",response.toString())
            // Runs on the main thread; a body that is not JSON, or a success body missing
            // "status", "user", "_id" or "games", throws from the listener.
            val res =JSONObject(response)
                val status = res.get("status")
                // status is compared as Any, so every value other than the string "error", a
                // number included, counts as success.
                if(status!="error"){
                    UserData.user =res.get("user") as JSONObject
                UserData.id =UserData.user.get("_id") as String
                // loadGames receives the games array as JSON text, not as the parsed array.
                val games =(UserData.user.get("games") as JSONArray).toString()
                    UserData.loadGames(games)
                    prefs.edit().putString("user_id",UserData.id).apply()
                    prefs.edit().putString("user",UserData.user.toString()).apply()
                    progressDialog.dismiss()
                    redirectToApp()
                }else{
                    progressDialog.dismiss()
                    val builder = AlertDialog.Builder(this@LoginActivity)
                    builder.setTitle("Login Failed")
                    builder.setMessage(res.getString("message"))
                    builder.setPositiveButton("OK") { _, _ ->
                    }
                    val dialog = builder.create()
                    dialog.show()
                }
        }
        val errorListener = Response.ErrorListener { error ->
            Log.d("res",error.toString())
            progressDialog.dismiss()

            val builder = AlertDialog.Builder(this@LoginActivity)
            builder.setTitle("Error")
            builder.setMessage(error.message)
            builder.setPositiveButton("OK") { _, _ ->
            }
            val dialog = builder.create()
            dialog.show()
        }

        val postRequest = object : StringRequest(Method.POST, "https://www.games.example/api/v1/app/auth/validate/",listener,errorListener){
            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["strategy"] = strategy
                params["platform"] = "android"
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["x-requested-with"] = "com.moddio.moddioapp"
                return headers
            }

            // getParams builds a fresh map on each call, so the token added here stays out of
            // other calls. Example body: strategy=google-token&platform=android&id_token=abc& with
            // a trailing "&", in whatever order the HashMap iterates.
            override fun getBody(): ByteArray? {
                val map = getParams();
                if(strategy=="facebook-token"){
                    Log.d("facebook_token","sending access token")
                    map.put("access_token",token)


                }else{
                    map.put("id_token",token)
                }

                val sb = StringBuilder()
                for (key in map.keys) {
                    val value = map[key]
                    sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value.toString(), "UTF-8")).append("&")
                }
                val body = sb.toString()
                return body.toByteArray()
            }
            override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
                // Runs on a Volley worker thread before the listener. The whole header value,
                // cookie attributes included, becomes connectsid, and Volley's headers map holds
                // only the last of several Set-Cookie headers.
                val headerValue = response.headers?.get("Set-Cookie")
                Log.d("SET-COOKIE", if (headerValue == null) "Set-Cookie header not found" else "Set-Cookie header received")
                // Without the header the session held before is kept.
                if (headerValue != null) {
                    UserData.connectsid = headerValue
                    prefs.edit().putString("connectsid",UserData.connectsid).apply()
                }

                // Default parsing decodes the body with the charset named in Content-Type.
                return super.parseNetworkResponse(response)
            }

            override fun getBodyContentType(): String {
                return "application/x-www-form-urlencoded; charset=UTF-8"
            }

        }
        // First timeout 30000 ms, one retry, multiplier 1.0: the retry's timeout grows by 30000 ×
        // 1.0 to 60000 ms, so an unresponsive server takes about 90 s before errorListener runs.
        postRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        // A new request queue is built on each call.
        val queue = Volley.newRequestQueue(this)
        queue.add(postRequest)
    }

    private fun handleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // Throws ApiException when sign-in failed or was cancelled; the catch only logs, and
            // no spinner is showing yet, so none needs dismissing.
            val account = task.getResult(ApiException::class.java)
            // Signed in successfully, get the Google ID token

            val idToken = account.idToken
            // A null ID token becomes the text "null" through toString and is still sent.
            sendToken(idToken.toString(),"google-token")
        } catch (e: ApiException) {
            Log.d("google_login", "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * Posts the username and password fields to UserData.usernameLoginUrl and stores the user like
     * sendToken. Here the user comes from "data" instead of "user", and a missing "status" throws
     * from getString.
     */
    fun loginUsingUsernameAndPassword(){
        val prefs = getSharedPreferences("user_data", Context.MODE_PRIVATE)
        progressDialog.setTitle("logging in");
        progressDialog.setMessage("finding your account");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        Log.d("res","making api call")
        val loginUrl =UserData.usernameLoginUrl
        val listener = Response.Listener<String> { response ->
            val res =JSONObject(response)
            val status = res.getString("status")
            // Every status other than "error" is treated as success.
            if (status=="error"){
                progressDialog.dismiss()
                val builder = AlertDialog.Builder(this@LoginActivity)
                builder.setTitle("Login Failed")
                builder.setMessage(res.getString("message"))
                builder.setPositiveButton("OK") { _, _ ->
                }
                val dialog = builder.create()
                dialog.show()
            }else{
                UserData.user = res.get("data") as JSONObject
                UserData.id =UserData.user.get("_id") as String
                val games =(UserData.user.get("games") as JSONArray).toString()
                UserData.loadGames(games)
                prefs.edit().putString("user_id",UserData.id).apply()
                prefs.edit().putString("user",UserData.user.toString()).apply()
                progressDialog.dismiss()
                redirectToApp()
            }



        }
        val errorListener = Response.ErrorListener { error ->
            // Handle the error here
            Log.d("res",error.toString())
            progressDialog.dismiss()
            val builder = AlertDialog.Builder(this@LoginActivity)
            builder.setTitle("Error")
            builder.setMessage(error.message)
            builder.setPositiveButton("OK") { _, _ ->
            }
            val dialog = builder.create()
            dialog.show()
        }
    // The EditText fields are read inside getParams, which getBody calls when Volley builds the
    // request, so the text sent is what the fields hold at that moment.
    val postRequest = object : StringRequest(Method.POST, loginUrl,listener,errorListener){
        @Throws(AuthFailureError::class)
        override fun getParams(): Map<String, String> {
            val params = HashMap<String, String>()
            params["username"] = findViewById<EditText>(R.id.username).text.toString()
            params["password"] = findViewById<EditText>(R.id.password).text.toString()
        return params
        }
        @Throws(AuthFailureError::class)
        override fun getBody(): ByteArray? {
            val map = getParams();
            val sb = StringBuilder()
            for (key in map.keys) {
                val value = map[key]
                sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value.toString(), "UTF-8")).append("&")
            }
            val body = sb.toString()
            return body.toByteArray()
        }
        override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["x-requested-with"] = "com.moddio.moddioapp"
            return headers
        }
        // Same cookie handling as in sendToken: one header value, stored whole, and nothing
        // changes when it is absent.
        override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
            val headerValue = response.headers?.get("Set-Cookie")
            Log.d("SET-COOKIE", if (headerValue == null) "Set-Cookie header not found" else "Set-Cookie header received")
            // Without the header the session held before is kept.
            if (headerValue != null) {
                UserData.connectsid = headerValue
                prefs.edit().putString("connectsid",UserData.connectsid).apply()
            }

            return super.parseNetworkResponse(response)
        }

        override fun getBodyContentType(): String {
            return "application/x-www-form-urlencoded; charset=UTF-8"
        }

    }
        // Same retry settings as sendToken: two attempts, about 90 s in all.
        postRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
        val queue = Volley.newRequestQueue(this)
        queue.add(postRequest)
    }
}
