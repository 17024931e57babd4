package com.example.moddio.services

import android.content.Context

import com.example.moddio.BuildConfig
import com.example.moddio.OneSignalNotificationHandeler
import com.example.moddio.singletons.UserData
import com.onesignal.OneSignal

class OneSignalService {
    /**
     * Starts OneSignal for this app and logs every notification the user opens.
     */
    fun initOneSignal(context: Context) {
        OneSignal.initWithContext(context)
        OneSignal.setAppId(BuildConfig.ONESIGNAL_APP_ID)
        OneSignal.setNotificationOpenedHandler(OneSignalNotificationHandeler())
    }

    /**
     * Ties the signed-in user to this device, so messages can be sent to that user.
     */
    fun setupOneSignal() {
        OneSignal.setExternalUserId(UserData.id)
    }
}
