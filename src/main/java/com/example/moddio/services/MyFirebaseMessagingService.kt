/*
 * Receives Firebase Cloud Messaging pushes and tokens for the app. onMessageReceived logs the
 * sender, then looks at the two parts a message can carry. A non-empty data payload is logged and
 * hands off to scheduleJob, which enqueues a one-time WorkManager request that runs MyWorker on a
 * background thread. A notification part only has its body logged. onNewToken logs each new token
 * and passes it on to sendRegistrationToServer.
 */
package com.example.moddio.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.example.moddio.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Only messages with data schedule work, so a message with just a notification part starts
        // no job.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            scheduleJob()
        }
        // The notification body is only logged here and is never posted to the status bar by this
        // method.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }
    /**
     * Firebase calls this when it issues a token for the install or replaces an old one.
     */
    override fun onNewToken(token: String) {
        Log.d("token" , "Refreshed token: $token")
        sendRegistrationToServer(token)
    }
    /**
     * Builds a request with no constraints and no unique name, so each data message enqueues its
     * own independent job, and duplicates are not merged.
     */
    private fun scheduleJob() {
        val work = OneTimeWorkRequest.Builder(MyWorker::class.java)
                .build()
        WorkManager.getInstance(this)
                .beginWith(work)
                .enqueue()
    }
    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }
    private fun sendNotification(messageBody: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE)

        val channelId = "fcm_default_channel"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(0, notificationBuilder.build())
    }

    private fun sendRegistrationToServer(token: String?) {
    }

    /**
     * WorkManager creates this class by reflection from the class reference in scheduleJob, so it
     * keeps the standard context and parameters constructor.
     */
    internal class MyWorker(context: Context, workerParams: WorkerParameters) :
            Worker(context, workerParams) {

        /**
         * Returning success marks the job finished, so WorkManager does not retry it.
         */
        override fun doWork(): Result {
            // Indicate whether the task finished successfully with the Result
            return Result.success()
        }
    }

}
