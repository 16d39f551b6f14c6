/*
 * Builds and posts Android status-bar notifications: plain text, progress bars, ones that open a
 * chosen activity with extras, and ones showing a picture downloaded from a URL. Construction
 * registers the channel on Android O and later and stores the NotificationManager that push and
 * pushProgress use. initNotification prepares a shared builder that push1, pushProgress1 and
 * pushWithPendingIntent post or update under id 10010. The picture path keeps title, body and URL
 * in fields, downloads the image on an AsyncTask and posts from onPostExecute. A post with an id
 * already shown replaces that notification, so the id decides what updates what.
 */
package com.garlevan.videomaker.push

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.garlevan.videomaker.R
import com.garlevan.videomaker.ui.activity.MainActivity
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * Each instance keeps its own builder and managers; companion instance() makes a new one every
 * call, so pushProgress1 must run on the instance that posted the notification it updates.
 */
class PushNotification constructor(private val context: Context?) {
    private var resultPendingIntent: PendingIntent? = null
    private var mNotificationManager: NotificationManager? = null

    private val channelId = "com.garlevan.videomaker"
    private var notificationManager: NotificationManager? = null

    private var mNotificationBuilder: NotificationCompat.Builder? = null
    private var imageUrl: String? = null
    private var title: String? = null
    private var body: String? = null

    init {
        createChannel()
    }

    private fun createChannel() {
        // Stored here, so push, pushProgress and cancelAll depend on the constructor having run
        // this; a null context throws at this point.
        mNotificationManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        val name = context!!.resources.getString(R.string.channel_name)
        val description = context!!.resources.getString(R.string.channel_description)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the channel for the notification
            val mChannel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)

            // Set the Notification Channel for the Notification Manager.
            mChannel.description = description
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)
            // Alternating millisecond durations starting with a pause: wait 100, vibrate 200, wait
            // 300, vibrate 400, and so on.
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            mNotificationManager!!.createNotificationChannel(mChannel)
        }
    }

    /**
     * Lazily fetches and caches a second manager reference, used by the 10010-id methods and by
     * initNotification.
     */
    private fun getManager(): NotificationManager {
        if (notificationManager == null) {
            notificationManager = context!!
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return notificationManager!!
    }

    /**
     * Replaces mNotificationBuilder with a fresh builder without title or text; callers set those
     * afterwards before posting.
     */
    private fun initNotification() {
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder = NotificationCompat.Builder(context!!)
        builder.setSmallIcon(R.drawable.ic_header)
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setCategory("service")
        builder.setAutoCancel(true)
        builder.setAutoCancel(true)
        builder.setSound(defaultSoundUri)
        builder.setOngoing(false)
        builder.setColor(context!!.resources.getColor(android.R.color.holo_red_dark))
        // Request code 0 with no flags, so an existing PendingIntent for the same intent is reused
        // rather than replaced.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
        mNotificationBuilder = builder

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For an app name such as "My App" this gives "My_App_notification_channel".
            val name = context!!.resources.getString(R.string.app_name).replace(" ", "_") + "_notification_channel"
            // Uses the same channelId as createChannel, so on a device where that channel already
            // exists the system keeps most of its earlier settings rather than applying these.
            val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW)
            channel.description = name
            // Configure the notification channel.
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.setShowBadge(true)
            assert(getManager() != null)
            mNotificationBuilder?.setChannelId(channelId)
            getManager().createNotificationChannel(channel)
        }
    }

    private fun sendNotification(title: String?, body: String?) {
        this.title = title
        this.body = body
        initNotification()
    }

    /**
     * Only stores the values; the download runs off the main thread and
     * sendNotificationWithPicture reads the fields when it finishes, so values set by a later call
     * before then are the ones shown.
     */
    private fun sendNotification(title: String?, body: String?, imageUrl: String?) {
        this.title = title
        this.body = body
        this.imageUrl = imageUrl
        GeneratePictureStyleNotification().execute()
    }

    fun cancel() {

    }

    /**
     * Removes only notifications posted with id 1, the default of push and pushProgress; ids 10010
     * and 0 stay.
     */
    fun cancelAll() {
        if (mNotificationManager != null) {
            mNotificationManager!!.cancel(1)
        }

    }

    fun push(title: String?, contentText: String?) {
        // create notification builder
        val builder = NotificationCompat.Builder(context!!, channelId)
        // Re-posting under the same id then updates silently, which matters for repeated progress
        // updates.
        builder.setOnlyAlertOnce(true)
        builder.setSmallIcon(R.drawable.ic_header)
        builder.setChannelId(channelId)
        builder.setContentTitle(title)
        builder.setContentText(contentText)
        builder.setAutoCancel(true)
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)
        // A pattern of a single zero-length pause has no vibrate segment.
        builder.setVibrate(longArrayOf(0L))

        // create notification based on builder
        val notification = builder.build()

        // issue a notification
        mNotificationManager!!.notify(1, notification)
    }

    /**
     * Unlike push, posts through the shared builder under 10010, which pushProgress1 later
     * updates.
     */
    fun push1(title: String, body: String) {
        initNotification()
        mNotificationBuilder!!.setContentTitle(title)
        mNotificationBuilder!!.setContentText(body)

        getManager().notify(10010, mNotificationBuilder!!.build())
    }

    /**
     * The bar's maximum is 100, so progress is a percentage: 45 fills 45/100 of the bar; with
     * indeterminate true the value is ignored and an animated bar shows.
     */
    fun pushProgress(title: String?, contentText: String?, progress: Int, indeterminate: Boolean, id: Int = 1) {
        // create notification builder
        val builder = NotificationCompat.Builder(context!!, channelId)
        builder.setOnlyAlertOnce(true)
        builder.setSmallIcon(R.drawable.ic_header)
        builder.setChannelId(channelId)
        builder.setContentTitle(title)
        builder.setContentText(contentText)
        builder.setAutoCancel(true)
        builder.setProgress(100, progress, indeterminate)
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)
        builder.setVibrate(longArrayOf(0L))

        // create notification based on builder
        val notification = builder.build()

        // issue a notification
        mNotificationManager!!.notify(id, notification)
    }

    fun pushProgress1(progress: Int, indeterminate: Boolean) {
        if (mNotificationBuilder != null)
            mNotificationBuilder!!.setProgress(100, progress, indeterminate)
        getManager().notify(10010, mNotificationBuilder!!.build())
    }

    fun pushWithPendingIntent(title: String, body: String, args: Bundle, clazz: Class<*>) {
        initNotification()
        val intent = Intent(context, clazz)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtras(args)
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent matching this intent so the new
        // extras in args are delivered.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val builder = NotificationCompat.Builder(context!!, channelId)
        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.setSmallIcon(R.drawable.ic_header)
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setCategory("service")
        builder.setAutoCancel(true)
        builder.setOngoing(false)
        builder.setColor(context!!.resources.getColor(android.R.color.holo_red_dark))
        builder.setContentIntent(pendingIntent)
        // The builder made by initNotification is discarded here; that call still creates the
        // channel on Android O and later.
        mNotificationBuilder = builder
        getManager().notify(10010, mNotificationBuilder!!.build())
    }

    inner class GeneratePictureStyleNotification : AsyncTask<String, Void, Bitmap>() {

        /**
         * Ignores params and reads the imageUrl field. Returns null when the URL is malformed, the
         * connection fails, or the stream cannot be decoded as an image.
         */
        override fun doInBackground(vararg params: String): Bitmap? {

            try {
                val url = URL(imageUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input: InputStream = connection.inputStream
                try {
                    return BitmapFactory.decodeStream(input)
                } finally {
                    input.close()
                    connection.disconnect()
                }

            } catch (e: MalformedURLException) {
                e.printStackTrace()

            } catch (e: IOException) {
                e.printStackTrace()
            }

            return null
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            sendNotificationWithPicture(result)
        }
    }

    private fun sendNotificationWithPicture(bitmap: Bitmap?) {
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        val pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val myNotification = NotificationCompat.Builder(context!!, channelId)

        myNotification.setSmallIcon(R.drawable.ic_header)
        myNotification.setContentTitle(title)
        myNotification.setContentText(body)
        myNotification.setAutoCancel(true)
        myNotification.setSound(alarmSound)
        // A null bitmap from a failed download reaches both the large icon and the big picture
        // style.
        myNotification.setLargeIcon(bitmap)

        val bigPicStyle = NotificationCompat.BigPictureStyle()
        bigPicStyle.bigPicture(bitmap)
        myNotification.setStyle(bigPicStyle)
        myNotification.setContentIntent(pIntent)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, context.resources.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = context.resources.getString(R.string.channel_description)
            manager.createNotificationChannel(channel)
        }
        // Id 0 keeps picture notifications apart from those of the other methods.
        manager.notify(0, myNotification.build())
    }

    companion object {
        fun instance(context: Context?) = PushNotification(context)
    }

}
