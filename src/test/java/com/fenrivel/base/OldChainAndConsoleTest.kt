/*
 * Drives the start chain that begins at CompanyLogoActivity, and the in-app console, through an
 * AppHost. AppHost launches activities, runs the main looper until a condition holds, and records
 * every activity reached and every alert shown. LaunchParameters and the deferred app link are
 * static, so clear() resets both after each test; otherwise one test's link would fill the next
 * test's parameters. ArchivesLoadingActivity takes its archive names and files folder from its
 * companion object, which a test must set before launching, because the framework creates the
 * activity and passes it no arguments.
 */
package com.fenrivel.base

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import co.tamatem.vipbaloot.R
import com.facebook.applinks.AppLinkData
import com.fenrivel.base.activities.CompanyLogoActivity
import com.fenrivel.base.activities.LoadingActivity
import com.fenrivel.utils.console.ConsoleView
import com.fenrivel.utils.environment.LaunchParameters
import com.fenrivel.utils.helpers.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The older start chain (notification taps, the console's reload) and the in-app console. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OldChainAndConsoleTest {

    @After
    fun clear() {
        LaunchParameters.clear()
        AppLinkData.deferredTargetUri = null
    }

    /** LoadingActivity over the archives in names, extracting into files when set. */
    class ArchivesLoadingActivity : LoadingActivity() {
        /**
         * The lazy delegate runs withArchives on the first getResources call, after the base
         * context is attached. It reads super.getResources() because calling getResources() here
         * would re-enter this override and read archives again.
         */
        private val archives by lazy { withArchives(super.getResources(), *names) }
        override fun getResources() = archives
        /**
         * A null files keeps the real files folder, so extraction is redirected only in a test
         * that sets it.
         */
        override fun getFilesDir(): File = files ?: super.getFilesDir()
        /**
         * These are static, so their values outlive a test; the retry test resets files to null
         * before its second launch for that reason.
         */
        companion object { var names = arrayOf<String>(); var files: File? = null }
    }

    @Test
    fun companyLogoChainReachesTheWebUiAndTheConsoleReloadsWithNewSettings() {
        val host = AppHost()
        // The expected result is that affiliateId is copied into the loaded URL's query and
        // route=shop becomes the "/#/shop" fragment.
        host.launch(Intent(host.context, CompanyLogoActivity::class.java).setData(Uri.parse("https://x.example/?affiliateId=z9&route=shop")))
        assertTrue(host.runUntil(30_000) { host.current.javaClass.simpleName == "UIActivity" && host.loadedUrl() != null })
        // reached keeps launch order, so this pins the chain to exactly these three hops.
        assertEquals(listOf("CompanyLogoActivity", "LoadingActivity", "UIActivity"), host.reached.map { it.javaClass.simpleName })
        assertTrue(host.loadedUrl()!!.contains("affiliateId=z9&") && host.loadedUrl()!!.endsWith("/#/shop"))

        // A single ACTION_DOWN at (5, 300) is the touch this test uses to bring up ConsoleView;
        // the wait below checks that it appeared.
        host.current.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 300f, 0))
        assertTrue(host.runUntil(2_000) { host.current is ConsoleView })
        val console = host.current as ConsoleView
        assertTrue(console.findViewById<TextView>(R.id.consoleTextView)!!.text.contains("Environment is ready!"))

        console.findViewById<EditText>(R.id.editTextApi)!!.setText("http://localhost:9999/api")
        // apply is called with no View, as a click handler would be. The seven reached entries
        // then cover the first chain, the console, and the reload's chain back to UIActivity, and
        // AppSettings.api keeps the address typed above.
        console.apply(null)
        assertTrue(host.runUntil(30_000) { host.reached.size == 7 && host.current.javaClass.simpleName == "UIActivity" })
        assertEquals("http://localhost:9999/api", AppSettings.api)
    }

    @Test
    fun aLaunchWithoutALinkFetchesTheDeferredLink() {
        // This must be set before launching, because a start without a link asks for the deferred
        // link. Its route value ends up in LaunchParameters.medium.
        AppLinkData.deferredTargetUri = Uri.parse("https://fb.example/app?route=tables")
        val host = AppHost()
        host.launch(Intent(host.context, CompanyLogoActivity::class.java))
        assertTrue(host.runUntil(3_000) { LaunchParameters.medium == "tables" })
    }

    @Test
    fun aFailedExtractionShowsOneAlertAndItsRetryCountsOnlyItsOwnArchives() {
        // Both archives fail to write: one alert
        ArchivesLoadingActivity.names = arrayOf("bundle", "bundle")
        // createTempFile makes a regular file, so a "files" folder beneath it cannot be created
        // and every extraction write fails.
        ArchivesLoadingActivity.files = File(File.createTempFile("files", null).apply { deleteOnExit() }, "files")
        val failing = AppHost()
        failing.launch(Intent(failing.context, ArchivesLoadingActivity::class.java))
        // A condition that never holds just runs the looper for the full three seconds, letting
        // both failures arrive. A single dialog then shows that they are reported together.
        failing.runUntil(3_000) { false }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // Dismissing instead of pressing Retry ends this host's attempt, so it adds no further
        // dialogs to the counts below.
        failing.alert()!!.dismiss()

        // One archive is missing: the retry extracts the other again, fails again and stays
        ArchivesLoadingActivity.names = arrayOf("bundle", "missing")
        ArchivesLoadingActivity.files = null
        // ShadowDialog keeps the dialogs from the first half, so the counts below are taken
        // relative to this baseline.
        val shown = ShadowDialog.getShownDialogs().size
        val host = AppHost()
        host.launch(Intent(host.context, ArchivesLoadingActivity::class.java))
        assertTrue(host.runUntil(3_000) { ShadowDialog.getShownDialogs().size == shown + 1 })
        host.runUntil(2_000) { false }
        // Retry must extract only this activity's own two archives. One more alert, and UIActivity
        // never being reached, show that the retry fails again instead of succeeding.
        host.alert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(host.runUntil(3_000) { ShadowDialog.getShownDialogs().size == shown + 2 })
        assertFalse(host.runUntilReached("UIActivity", 3_000))
        // No extraction run completed, so no bundle version was recorded.
        assertNull(AppSettings.bundleVersion)
    }
}
