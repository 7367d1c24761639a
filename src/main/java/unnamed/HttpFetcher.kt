package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.os.SystemClock
import java.net.HttpURLConnection
import java.net.URL

/** Fetches small replies over HTTP; an instance is a running service's notification part. */
class HttpFetcher(val service: Service) {
    /** When the service started, on the clock that its running time is counted by. */
    val startedAt = SystemClock.elapsedRealtime()

    /** Shows [text] as the service's foreground notification. */
    fun show(text: String) {
        val manager = service.getSystemService(NotificationManager::class.java)!!
        // A channel with an existing id isn't created twice, so this can run on every update.
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "加速服务", NotificationManager.IMPORTANCE_LOW))
        val notification = Notification.Builder(service, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle("加速服务运行中")
            .setContentText(text)
            .setOngoing(true)
            .build()
        // The id is the same each time, so each call replaces the shown notification rather than
        // adding one.
        service.startForeground(1, notification)
    }

    companion object {
        private const val CHANNEL = "service"

        /** The body of a GET, or null on any failure or a status outside 2xx. */
        @JvmStatic
        fun fetch(url: String): String? = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Each wait is capped at three seconds, and a timeout ends in the null result.
            connection.connectTimeout = 3000
            connection.readTimeout = 3000
            try {
                if (connection.responseCode in 200..299) connection.inputStream.bufferedReader().use { it.readText() } else null
            } finally {
                // Runs whether the status check returned or threw.
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }
}
