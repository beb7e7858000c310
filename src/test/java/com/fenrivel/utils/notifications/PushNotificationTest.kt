package com.fenrivel.utils.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.fenrivel.utils.device.UserPrefs
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Push notifications: a received push is shown; a new token goes to the game server. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    /**
     * Built and created anew for each test, as JUnit makes a new instance per test.
     */
    private val service = Robolectric.buildService(PushNotificationService::class.java).create().get()

    @Test
    fun receivedPushIsShown() {
        // The gcm.notification.* keys are where RemoteMessage reads a push's title and body.
        val push = Bundle().apply { putString("gcm.notification.title", "Tournament"); putString("gcm.notification.body", "Starts in 5 minutes") }
        service.onMessageReceived(RemoteMessage(push))

        val notifications = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        assertEquals("Tournament", notifications[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Starts in 5 minutes", notifications[0].extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun newTokenGoesToServer() {
        val requests = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests.add(exchange.requestMethod + " " + exchange.requestURI + " " + exchange.requestBody.readBytes().decodeToString())
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
        try {
            // Set before onNewToken so the expected POST reaches this server.
            UserPrefs(service).setApiURL("http://127.0.0.1:${server.address.port}/api")
            val token = UUID.randomUUID().toString()
            service.onNewToken(token)

            // poll waits up to 10 s and gives null on timeout, which fails the comparison.
            assertEquals("POST /api/push-token pushToken=$token", requests.poll(10, TimeUnit.SECONDS))
        } finally {
            server.stop(0)
        }
    }
}
