/*
 * Logs the JSON of an opened OneSignal notification under the tag "OSNotification", ignoring null
 * results and doing nothing else.
 */
package com.example.moddio

import android.util.Log
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal

class OneSignalNotificationHandeler: OneSignal.OSNotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenedResult?) {
        if (result != null) {
            Log.i(
                "OSNotification",
                "result.notification.toJSONObject(): " + result.notification.toJSONObject()
            )
        }
    }

}
