/*
 * Builds the result intents that the Facebook login screen hands back, from the
 * LoginClient.Request found in the intent that started it. A success carries an access token with
 * that request's application id and permissions, expiring 3600000 ms (one hour) from now. A cancel
 * carries a cancel result for the same request.
 */
package com.facebook.login

import android.content.Intent
import com.facebook.AccessToken
import java.util.Date

/** What the Facebook login screen hands back for the request in its starting intent. */
object FacebookLoginResults {
    private fun request(started: Intent): LoginClient.Request =
        started.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable("request")!!

    private fun wrap(result: LoginClient.Result) = Intent().putExtra("com.facebook.LoginFragment:Result", result)

    fun success(started: Intent, token: String): Intent {
        val request = request(started)
        return wrap(LoginClient.Result.createTokenResult(request, AccessToken(token, request.applicationId, "fb-user",
            request.permissions, null, null, null, Date(System.currentTimeMillis() + 3600000), null, null)))
    }

    fun cancel(started: Intent): Intent = wrap(LoginClient.Result.createCancelResult(request(started), "cancelled"))
}
