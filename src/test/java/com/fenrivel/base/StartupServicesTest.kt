/*
 * Launches from the launcher to check the application's start-up services, how a launch link and
 * its extras fill LaunchParameters, and the forced-update path. Inputs come from system properties
 * read during the start (a remote-config file, Play's version code and install status, the Adjust
 * network) and from static fields, so clear() resets all of them after each test. remoteVersion
 * writes a remote-config JSON holding app_version and points the property at it. pressUpdate
 * builds on remoteVersion to reach the update alert and press its button.
 */
package com.fenrivel.base

import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import app.analytics.AnalyticsIntegration
import app.attribution.AttributionApi
import co.tamatem.vipbaloot.R
import com.adjust.sdk.Adjust
import com.facebook.applinks.AppLinkData
import com.fenrivel.utils.environment.LaunchParameters
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/** Start-up services, launch parameters and the forced update: each from the launcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartupServicesTest {

    /**
     * These are the properties that clear() removes; a property set by a new test belongs in this
     * list too.
     */
    private val properties = listOf("firebase.remoteconfig.file", "playupdate.versionCode", "playupdate.installStatus", "adjust.network")

    @After
    fun clear() {
        properties.forEach { System.clearProperty(it) }
        LaunchParameters.clear()
        AppLinkData.deferredTargetUri = null
        // These static fields keep their values across tests. A startedFlowRequestCode of -1 means
        // no update flow started, which aRemoteVersionAbovePlaysOpensTheStorePage relies on.
        App.adjustAttributionChanged = false
        AppUpdateManager.startedFlowRequestCode = -1
        AppUpdateManager.completeUpdateCalled = false
    }

    private fun remoteVersion(version: String) {
        // deleteOnExit removes the file only when the JVM exits, so the file is still there
        // throughout the launch that reads it.
        val file = File.createTempFile("remote", ".json").apply { deleteOnExit(); writeText("{\"app_version\": \"$version\"}") }
        System.setProperty("firebase.remoteconfig.file", file.path)
    }

    /** Launches with the remote version and Play's version code, and presses the update alert's button. */
    private fun pressUpdate(remote: String, playVersionCode: Int): AppHost {
        remoteVersion(remote)
        System.setProperty("playupdate.versionCode", playVersionCode.toString())
        val host = AppHost().launch()
        assertTrue(host.runUntil(10_000) { host.alert() != null })
        // Checking the title makes sure the alert pressed is the update alert and not, for
        // example, a no-connection alert.
        assertEquals(host.context.getString(R.string.alert_title_NewAppUpdate), shadowOf(host.alert()).title)
        host.alert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The short run lets the button's work, either a Play flow or a store intent, happen
        // before the caller checks it.
        host.runUntil(500) { false }
        return host
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun theApplicationStartsKoinAnalyticsAndAttribution() {
        System.setProperty("adjust.network", "Organic")
        FirebaseAnalytics.loggedEvents.clear()
        val host = AppHost().launch()
        // Both Adjust's attribution callback and the Firebase event "internet_available" must
        // occur during the start.
        assertTrue(host.runUntil(5_000) { App.adjustAttributionChanged && "internet_available" in FirebaseAnalytics.loggedEvents })
        // Resolving AttributionApi to an AnalyticsIntegration shows that Koin was started with the
        // app's bindings.
        assertTrue(KoinJavaComponent.get<AttributionApi>(AttributionApi::class.java) is AnalyticsIntegration)
    }

    @Test
    fun attributionAnswersItsStartAndStartsNothingWhenTrackingIsDisabled() {
        System.setProperty("adjust.network", "Organic")
        // Clearing the Braze configuration lets the test see whether initialize sets one.
        com.braze.Braze.configuration = null
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        var initialized = false
        // With these arguments the test expects the last callback to run, Braze to stay
        // unconfigured, and no Adjust attribution change to be recorded.
        KoinJavaComponent.get<AttributionApi>(AttributionApi::class.java).initialize(application, application, "token", true,
            "key", "https://braze.example", "sender", false, {}, { initialized = true })
        // idle runs the work posted to the main looper, so a callback posted there has run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(initialized)
        assertEquals(null, com.braze.Braze.configuration)
        assertEquals(false, App.adjustAttributionChanged)
    }

    @Test
    fun aLaunchLinkAndExtrasFillLaunchParametersAndReachAttribution() {
        Adjust.processedDeeplinks.clear()
        AppLinkData.deferredTargetUri = Uri.parse("https://fb.example/app?route=tables")
        // Worked example from the assertions below. forwardTo=shop with promoCode=X gives action
        // redeemPromoCode with data {"promoCode":"X"}. The extra's affiliateId a2 wins over the
        // link's a1 as campaign. referralId r1 becomes source, _ddCampaign 77 becomes content, and
        // medium still comes from the deferred link.
        val link = "https://play.example/open?forwardTo=shop&affiliateId=a1&referralId=r1&promoCode=X"
        val host = AppHost()
        host.launch(host.context.packageManager.getLaunchIntentForPackage(host.context.packageName)!!
            .setData(Uri.parse(link)).putExtra("_ddCampaign", "77").putExtra("affiliateId", "a2"))
        assertTrue(host.runUntil(3_000) { LaunchParameters.medium == "tables" })
        // Adjust receives the launch link exactly once.
        assertEquals(listOf(link), Adjust.processedDeeplinks)
        assertEquals(listOf("redeemPromoCode", "{\"promoCode\":\"X\"}", "a2", "r1", "77"),
            with(LaunchParameters) { listOf(action, data, campaign, source, content) })
    }

    @Test
    fun aLaunchWithoutALinkFetchesTheDeferredLinkAndSkipsAMalformedExtra() {
        AppLinkData.deferredTargetUri = Uri.parse("https://fb.example/app?route=tables")
        val host = AppHost()
        // The extra "{" is malformed JSON; the start must skip it and still fetch the deferred
        // link.
        host.launch(host.context.packageManager.getLaunchIntentForPackage(host.context.packageName)!!.putExtra("extra", "{"))
        assertTrue(host.runUntil(3_000) { LaunchParameters.medium == "tables" })
    }

    @Test
    fun aHigherRemoteVersionRunsPlaysUpdateFlowAndCompletesADownloadedUpdate() {
        val host = pressUpdate("4.82.1.240", 240)
        assertEquals(9002, AppUpdateManager.startedFlowRequestCode)

        // The user leaves Play's flow: the start goes back to the internet check and asks again.
        val first = host.alert()
        // A cancelled result for that request code sends the start back to the internet check,
        // which shows a new alert; first is kept to tell the two alerts apart.
        shadowOf(host.current).callOnActivityResult(9002, Activity.RESULT_CANCELED, null)
        assertTrue(host.runUntil(10_000) { host.alert().let { it != null && it !== first } })

        System.setProperty("playupdate.installStatus", "11")
        // Pausing and resuming with this install status set makes the app call completeUpdate; the
        // chain never leaves InitialActivity.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(host.current); callActivityOnResume(host.current) }
        host.runUntil(500) { false }
        assertTrue(AppUpdateManager.completeUpdateCalled)
        assertEquals(listOf("InitialActivity"), host.reached.map { it.javaClass.simpleName })
    }

    @Test
    fun aRemoteVersionAbovePlaysOpensTheStorePage() {
        val host = pressUpdate("4.82.1.240", 239)
        host.runUntil(200) { false }
        // The only intent asked for is the store page of the app's own package, and no Play flow
        // was started.
        assertEquals(listOf("market://details?id=co.tamatem.vipbaloot"), host.outside.map { it.dataString })
        assertEquals(-1, AppUpdateManager.startedFlowRequestCode)
    }

    @Test
    fun anEqualRemoteVersionGoesOnToTheWebUi() {
        // A remote version equal to this one shows no update alert, so the chain reaches
        // UIActivity.
        remoteVersion("4.82.1.236")
        assertTrue(AppHost().launch().runUntilReached("UIActivity"))
    }
}
