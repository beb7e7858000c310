/*
 * Checks the plugin actions the web UI calls, one test per action group. Each test launches the
 * app from its launcher, waits until the UI activity has loaded a page, and then calls the
 * Messages plugin through AppHost.call(). Most tests share one lazily started host; tests that
 * need other launch extras or a config file start their own. Outside services are either served by
 * a local HTTP server or switched by system properties, and the properties are cleared in finally
 * blocks so later tests see the defaults.
 */
package com.fenrivel.base

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import co.tamatem.vipbaloot.R
import com.adjust.sdk.Adjust
import com.airbnb.lottie.LottieAnimationView
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.utils.environment.LaunchParameters
import com.google.android.play.core.review.ReviewManager
import org.apache.cordova.PluginResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The web UI's calls to native code, through the plugin, with the app started from its launcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BridgeTest {

    /**
     * Fails the test unless the UI activity has a loaded URL within 30 s of host time; returns the
     * same host for chaining.
     */
    private fun started(launched: AppHost) = launched.also { assertTrue(it.runUntil(30_000) { it.current is UIActivity && it.loadedUrl() != null }) }

    /**
     * lazy, so the launch happens only when a test first uses host. JUnit builds a new instance
     * per test, so each test gets a fresh launch and tests with their own host start none here.
     */
    private val host by lazy { started(AppHost().launch()) }

    /**
     * The plugin's message is the assertion text, so a wrong status shows what the plugin
     * answered.
     */
    private fun ok(action: String, args: String = "[]", on: AppHost = host): PluginResult {
        val result = on.call(action, args)!!
        assertEquals(result.message, PluginResult.Status.OK.ordinal, result.status)
        return result
    }

    /**
     * The web view's parent holds the splash animation next to the web view, so its children show
     * whether the animation is present.
     */
    private fun webViewSiblings(): List<Any> {
        val parent = host.webView()!!.parent as ViewGroup
        return (0 until parent.childCount).map { parent.getChildAt(it) }
    }

    @Test
    fun splashScreenShowsAndHidesOverTheWebView() {
        // The launch splash is present before the web UI reports cordovaLoaded.
        assertTrue(host.current.findViewById<LottieAnimationView>(R.id.lottie_animation_view_id) != null)
        ok("cordovaLoaded")
        // runUntil with a condition that never holds just runs 500 ms of host time, letting the
        // hide finish.
        host.runUntil(500) { false }
        assertNull(host.current.findViewById<LottieAnimationView>(R.id.lottie_animation_view_id))

        ok("splashScreen", """[{"action":"show"}]""")
        // Showing the splash sets this flag on UIActivity, and hiding it clears the flag again.
        assertTrue(UIActivity.keepWebviewRunning)
        assertEquals(1, webViewSiblings().count { it is LottieAnimationView })
        ok("splashScreen", """[{"action":"hide"}]""")
        host.runUntil(500) { false }
        assertFalse(UIActivity.keepWebviewRunning)
        assertEquals(0, webViewSiblings().count { it is LottieAnimationView })
    }

    @Test
    fun recordSendsTheManualRecordingThenHideCancels() {
        // Granted beforehand, so recording starts without a permission request.
        shadowOf(host.current.application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // null means show gave no answer within call()'s wait; the recording arrives later in
        // answers.
        assertNull(host.call("record", """[{"action":"show","type":"manual","durationLimitSeconds":120}]"""))
        host.current.findViewById<View>(R.id.ivRecord)!!.performClick()
        // Robolectric's recorder writes no file: the test writes the recording as a device would
        java.io.File(host.current.cacheDir, "Records/44100_96000.m4a").writeBytes(byteArrayOf(1, 2, 3))
        // 62 s of looper time pass before send, so the reported duration is 61 or 62 depending on
        // rounding.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(62))
        host.current.findViewById<View>(R.id.ivSend)!!.performClick()
        assertTrue(host.runUntil(1_000) { host.answers.isNotEmpty() })
        val sent = JSONObject(host.answers.last().message)
        assertTrue(sent.getInt("duration") in 61..62)
        // data carries the file's bytes as text; trim() ignores trailing whitespace.
        assertEquals("AQID", sent.getString("data").trim())
        // The record controls are gone from the screen after sending.
        assertNull(host.current.findViewById<View>(R.id.ivSend))

        assertNull(host.call("record", """[{"action":"show","type":"manual","durationLimitSeconds":30}]"""))
        // Hiding a manual recording before it is sent answers at once with a zero duration and
        // empty data.
        val cancelled = JSONObject(ok("record", """[{"action":"hide"}]""").message)
        assertEquals(0, cancelled.getInt("duration"))
        assertEquals("", cancelled.getString("data"))
    }

    @Test
    fun voiceChatJoinReachesTheWebUiWithTheServersTokensThenLeaveLeaves() {
        // Port 0 lets the system pick a free port, which the app learns through AppSettings.api
        // below.
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        val asked = mutableListOf<String>()
        // Each query is recorded so the test can check that the login request came before the join
        // request.
        server.createContext("/api/vivox-token") { exchange ->
            asked.add(exchange.requestURI.query)
            val body = """{"token":"signed"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            com.fenrivel.utils.helpers.AppSettings.api = "http://127.0.0.1:${server.address.port}/api"
            // Sets the participant id that the added event must carry.
            com.fenrivel.base.models.users.CurrentUser.shared.data.profile.username = "ali"
            shadowOf(host.current.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
            // Same reflection as AppHost.appView, reaching the web view's message queue to the web
            // UI.
            val appView = org.apache.cordova.CordovaActivity::class.java.getDeclaredField("appView").apply { isAccessible = true }.get(host.current)
            val toWebUi = appView.javaClass.getDeclaredField("nativeToJsMessageQueue").apply { isAccessible = true }.get(appView) as org.apache.cordova.NativeToJsMessageQueue
            // Bridge mode 0 is selected so the test reads the queued messages itself with
            // popAndEncodeAsJs().
            toWebUi.setBridgeMode(0)
            var sent = ""

            ok("join", """[{"channel":"table7","muted":"false"}]""")
            // Each step appends whatever the queue holds, so events popped earlier stay in sent
            // for the contains checks after the loop.
            assertTrue(host.runUntil(5_000) { sent += toWebUi.popAndEncodeAsJs() ?: ""; sent.contains("fireDocumentEvent('vivoxParticipantJoined',{})") })
            assertTrue(sent.contains("""fireDocumentEvent('vivoxParticipantAdded',{"id":"ali","micEnabled":true})"""))
            // Exactly one login and one join, in that order.
            assertEquals(listOf("action=login", "action=join&channel=table7"), asked)
            assertEquals("table7", com.fenrivel.base.voice.chat.VivoxNativeCaller.channel)

            ok("leave")
            assertTrue(host.runUntil(2_000) { sent += toWebUi.popAndEncodeAsJs() ?: ""; sent.contains("fireDocumentEvent('vivoxParticipantLeft',{})") })
            // Leaving clears the channel.
            assertNull(com.fenrivel.base.voice.chat.VivoxNativeCaller.channel)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun orientationLocksAndReleases() {
        ok("orientation", """["landscape"]""")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.current.requestedOrientation)
        ok("orientation", """["all"]""")
        // "all" removes the lock and sets UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.current.requestedOrientation)
    }

    @Test
    fun deviceInfoCarriesTheVersionAndLaunchParameters() {
        // Its own host, because the launch intent carries extras that the shared host lacks.
        val launcher = AppHost()
        val launch = launcher.context.packageManager.getLaunchIntentForPackage(launcher.context.packageName)!!
        started(launcher.launch(launch.putExtra("affiliateId", "a7").putExtra("route", "shop")))
        val info = JSONObject(ok("getDeviceInfo", on = launcher).message)
        assertEquals("4.82.1.236", info.getString("appVersion"))
        assertEquals("a7", info.getString("affiliateId"))
        assertEquals("shop", info.getString("route"))
        // The launch extras also reach the loaded URL: affiliateId as a query parameter and route
        // as the fragment path.
        assertTrue(launcher.loadedUrl()!!.contains("affiliateId=a7&") && launcher.loadedUrl()!!.endsWith("/#/shop"))
    }

    @Test
    fun admobLoadsARewardedVideoThenShowsItAndAnswersTheReward() {
        // Not ready at first; the ad becomes ready after a second of host time.
        assertFalse(JSONObject(ok("admob", """[{"action":"isRewardedVideoReady"}]""").message).getBoolean("ready"))
        host.runUntil(1_000) { false }
        assertTrue(JSONObject(ok("admob", """[{"action":"isRewardedVideoReady"}]""").message).getBoolean("ready"))
        // Showing the loaded ad answers with reward true.
        assertTrue(JSONObject(ok("admob", """[{"action":"showRewardedVideo","args":{"id":"video_bonus_popup"}}]""").message).getBoolean("reward"))
    }

    @Test
    fun admobInterstitialAnswersItsCloseOrItsFailures() {
        val show = """[{"action":"showInterstitial","args":{"tag":"lobby"}}]"""
        // Before any interstitial is loaded the answer is the JSON string noAdsToShow, quotes
        // included.
        assertEquals("\"noAdsToShow\"", host.call("admob", show)!!.message)
        host.runUntil(1_000) { false }
        // After a second of host time the interstitial shows and answers OK.
        ok("admob", show)
        host.runUntil(1_000) { false }
        // The property makes the show fail. It is cleared in finally so later tests are not
        // affected.
        System.setProperty("applovin.showfail", "true")
        try {
            val failed = host.call("admob", show)!!
            assertEquals(PluginResult.Status.ERROR.ordinal, failed.status)
        } finally {
            System.clearProperty("applovin.showfail")
        }
    }

    @Test
    fun adsManagerTellsTheRewardedLoadsOutcome() {
        val activity = host.current
        // AdsManager is taken from the Koin container.
        val ads = org.koin.java.KoinJavaComponent.get<advertising.AdsManager>(advertising.AdsManager::class.java)
        val unit = com.fenrivel.utils.helpers.PreferenceStore.getInstance().adRewardedId
        var outcome = ""
        System.setProperty("applovin.fail", "true")
        try {
            ads.loadRewarded("bonus", unit, activity, emptyMap(), { outcome = "loaded" }, { outcome = it.toString() })
            // The failure callback's argument, turned into text, names the reason.
            assertTrue(host.runUntil(1_000) { outcome == "noAdsToShow" })
        } finally {
            System.clearProperty("applovin.fail")
        }
        // Without the property the same call loads.
        ads.loadRewarded("bonus", unit, activity, emptyMap(), { outcome = "loaded" }, { outcome = it.toString() })
        assertTrue(host.runUntil(1_000) { outcome == "loaded" })
    }

    @Test
    fun actionsWithoutAClassAnswer() {
        ok("openExternalUrl", """[{"url":"https://example.org/news"}]""")
        // Read straight from the activity's shadow, which removes the recorded intent.
        val opened = shadowOf(host.current).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/news", opened.dataString)

        val version = JSONObject(ok("checkVersion").message)
        assertEquals("4.82.1.236", version.getString("appVersion"))
        assertFalse(version.getBoolean("updateAvailable"))

        // Set so that consumeParameter has a value to clear.
        LaunchParameters.campaign = "a1"
        ok("consumeParameter")
        assertEquals("", LaunchParameters.campaign)

        // These two actions only need to answer OK.
        ok("actionPoint", """[{"id":"x"}]""")
        ok("userExperienceUpdate", """[{}]""")

        ok("restart")
        val restart = shadowOf(host.current).nextStartedActivity
        assertEquals("com.fenrivel.base.activities.InitialActivity", restart.component!!.className)
        // The restart intent clears the task, and the current activity finishes.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(host.current.isFinishing)
    }

    @Test
    fun eventLevelFiveTracksItsAdjustEvent() {
        ok("event", """[{"levelUp":"5"}]""")
        // Level 5 maps to this event token.
        assertEquals("lvl5tk", Adjust.trackedEvents.last().eventToken)
    }

    @Test
    fun rateLaunchesPlaysReviewFlow() {
        // The count is taken first, so flows launched by earlier tests don't matter.
        val launched = ReviewManager.launchedFlows
        ok("rate")
        assertTrue(host.runUntil(1_000) { ReviewManager.launchedFlows == launched + 1 })
        // A working review flow opens nothing outside the app.
        assertTrue(host.outside.isEmpty())
    }

    @Test
    fun rateWithoutPlaysReviewOpensTheStorePage() {
        System.setProperty("playreview.fail", "true")
        try {
            ok("rate")
            // The store page is in another package, so runUntil records it in outside and starts
            // no activity for it.
            assertTrue(host.runUntil(1_000) { host.outside.isNotEmpty() })
            assertEquals("market://details?id=co.tamatem.vipbaloot", host.outside.single().dataString)
        } finally {
            System.clearProperty("playreview.fail")
        }
    }

    @Test
    fun nativeInviteSendsTheTextToTheSchemesApp() {
        // The scheme decides the target package of the send intent.
        ok("nativeInvite", """[{"text":"Join me","scheme":"whatsapp"}]""")
        val sent = shadowOf(host.current).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("text/plain", sent.type)
        assertEquals("com.whatsapp", sent.`package`)
        assertEquals("Join me", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun gamesStateListsTheExtractedContentAndDownloadAnswersItsId() {
        // The first entry is the extracted bundle, already in the ready state.
        val state = org.json.JSONArray(ok("gamesState").message).getJSONObject(0)
        assertEquals("bundle", state.getString("id"))
        assertEquals("ready", state.getString("state"))
        // A download for that bundle answers ERROR, and the message still carries the bundle's id.
        val download = host.call("gamesAction", """[{"action":"download","id":"bundle"}]""")!!
        assertEquals(PluginResult.Status.ERROR.ordinal, download.status)
        assertEquals("bundle", JSONObject(download.message).getString("id"))
    }

    @Test
    fun localNotificationSchedulesAReminderWhoseAlarmShowsANotificationThatOpensTheApp() {
        val remote = java.io.File.createTempFile("remote", ".json").apply { deleteOnExit() }
        remote.writeText("""{"app_version":"4.82.1.236","local_notifications_default_lang":"en","local_notifications":{"en":{"1":["Your table is waiting"]}}}""")
        // Set before the host starts, so the config file is read during the launch.
        System.setProperty("firebase.remoteconfig.file", remote.path)
        try {
            val launched = started(AppHost().launch())
            ok("localNotification", """[{"action":"schedule"}]""", launched)
            // The reminder is scheduled as an elapsed-realtime wakeup alarm.
            val alarm = shadowOf(launched.context.getSystemService(android.app.AlarmManager::class.java)).nextScheduledAlarm!!
            assertEquals(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
            // Fires the alarm's PendingIntent directly, and the 500 ms run lets the notification
            // be posted.
            alarm.operation!!.send()
            launched.runUntil(500) { false }
            val notification = shadowOf(launched.context.getSystemService(android.app.NotificationManager::class.java)).allNotifications.single()
            assertEquals("Your table is waiting", notification.extras.getString(android.app.Notification.EXTRA_TEXT))
            // The notification's tap opens the logo activity with origin set to local.
            val tap = shadowOf(notification.contentIntent).savedIntent
            assertEquals("com.fenrivel.base.activities.CompanyLogoActivity", tap.component!!.className)
            assertEquals("local", tap.getStringExtra("origin"))
        } finally {
            System.clearProperty("firebase.remoteconfig.file")
        }
    }

    @Test
    fun quitFinishesAndMistakesAnswerErrors() {
        // An unknown action gives INVALID_ACTION, while a known action with missing or wrong
        // arguments gives ERROR.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal, host.call("noSuchAction", "[]")!!.status)
        assertEquals(PluginResult.Status.ERROR.ordinal, host.call("splashScreen", "[]")!!.status)
        assertEquals(PluginResult.Status.ERROR.ordinal, host.call("openExternalUrl", """[{"link":"x"}]""")!!.status)
        ok("quit")
        assertTrue(host.current.isFinishing)
    }
}
