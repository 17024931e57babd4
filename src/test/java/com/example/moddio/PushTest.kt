/*
 * Checks the push setup: MainActivity starting OneSignal and its opened handler, HomeScreen giving
 * OneSignal the signed-in user, and MyFirebaseMessagingService scheduling work for a data message
 * and logging a new token. OneSignal's state is read by reflection from its private static fields.
 * The other effects are read from log tags captured by ShadowLog.
 */
package com.example.moddio

import android.os.Bundle
import android.util.Log
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.moddio.services.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.onesignal.OSNotification
import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Before
    fun setUp() {
        freshStart()
    }

    /**
     * Reads a static field of OneSignal by name. A name that the SDK lacks throws
     * NoSuchFieldException.
     */
    private fun oneSignal(field: String): Any? =
        OneSignal::class.java.getDeclaredField(field).apply { isAccessible = true }.get(null)

    @Test
    fun oneSignalStartsWithTheAppIdLogsOpenedNotificationsAndGetsTheSignedInUser() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // With no network, OneSignal holds its start, and the app id, until its remote parameters arrive.
        val delayedStart = oneSignal("delayedInitParams")!!
        // The pending start must hold the app id from BuildConfig.
        assertEquals(BuildConfig.ONESIGNAL_APP_ID, delayedStart.javaClass.getDeclaredField("appId").apply { isAccessible = true }.get(delayedStart))
        val handler = oneSignal("notificationOpenedHandler") as OneSignal.OSNotificationOpenedHandler
        // An empty notification with an Opened action is enough; the handler must log at INFO
        // under the OSNotification tag.
        handler.notificationOpened(OSNotificationOpenedResult(object : OSNotification() {},
            OSNotificationAction(OSNotificationAction.ActionType.Opened, null)))
        assertTrue(ShadowLog.getLogsForTag("OSNotification").any { it.type == Log.INFO })

        // The user is stored before HomeScreen is built, so its start has a user to pass to
        // OneSignal.
        signInAs("u1", "alice")
        Robolectric.buildActivity(HomeScreen::class.java).setup()
        assertTrue(ShadowLog.getLogsForTag("OneSignal").any { "setExternalUserId" in it.msg })
    }

    @Test
    fun aFirebaseDataMessageSchedulesWorkThatSucceeds() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("game", "g1") }))
        // getInstance works here because freshStart created the app's content providers,
        // WorkManager's initializer among them.
        val work = WorkManager.getInstance(app())
        waitFor("the scheduled work") {
            // WorkManager tags each request with its worker's class name, so this finds the work
            // the service enqueued.
            work.getWorkInfosByTag(MyFirebaseMessagingService.MyWorker::class.java.name).get().any { it.state == WorkInfo.State.SUCCEEDED }
        }
        service.onNewToken("token-1")
        assertTrue(ShadowLog.getLogsForTag("token").any { "token-1" in it.msg })
    }
}
