/*
 * Takes calls from a web page's JavaScript. isLoggedIn and sendError post their work to the main
 * thread. When isLoggedIn gets non-empty details, it fills UserData from the JSON, loads the
 * games, opens HomeScreen and finishes the hosting activity. closeLogin opens HomeScreen without
 * finishing anything. showMessageInNative does nothing.
 */
package com.example.moddio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.widget.TextView
import android.widget.Toast
import com.example.moddio.singletons.UserData
import org.json.JSONObject

class JSBridge(val c: Context, tex: TextView) {
    val textview: TextView = tex
    // The page calls these methods on a background thread; toasts and views are handled on the
    // main thread through this handler.
    private val handler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun isLoggedIn(user_details: String) {
        handler.post {
            // The "_id" and "games" fields must be strings; a value of any other type makes the
            // casts below throw ClassCastException.
            if (user_details != "") {
                UserData.user = JSONObject(user_details)
                UserData.id = UserData.user.get(
                    "_id"
                ) as String

                Toast.makeText(c, UserData.user.get("games") as String, Toast.LENGTH_SHORT)
                    .show()

                UserData.loadGames(
                    UserData.user.get("games") as String
                )

                val intent =
                    Intent(c, HomeScreen::class.java)
                c.startActivity(intent)
                (c as Activity).finish()
            } else {
                Toast.makeText(c, user_details, Toast.LENGTH_SHORT).show()
                textview.text = "shadsk"

            }
        }
    }

    @JavascriptInterface
    fun sendError(error: String) {
        handler.post {
            Toast.makeText(c, error, Toast.LENGTH_SHORT).show()
        }
    }

    @JavascriptInterface
    fun closeLogin() {

        val intent =
            Intent(c, HomeScreen::class.java)
        c.startActivity(intent)

    }

    /**
     * The body is empty, so calls from the page have no effect.
     */
    @JavascriptInterface
    fun showMessageInNative(message: String) {
    }
}
