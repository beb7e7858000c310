package com.fenrivel.base

import android.app.Activity
import android.app.AlertDialog
import co.tamatem.vipbaloot.R
import com.fenrivel.base.commands.controllers.UnzipBundleCommand
import com.fenrivel.base.interfaces.IUnzippable
import com.fenrivel.utils.files.Decompress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartChainTest {

    private fun assertWebUiLoaded(host: AppHost) {
        assertTrue(host.runUntil(30_000) { host.current.javaClass.simpleName == "UIActivity" && host.loadedUrl() != null })
        val url = host.loadedUrl()!!
        // The URL is the failure message, so a wrong address shows up in the report.
        assertTrue(url, url.startsWith("file://") && url.contains("/www/index.html?device=android"))
        val env = File(host.loadedFolder(), "env.json").readText()
        // The match includes the exact spacing of "key": "value", so env.json's formatting is part
        // of what is checked.
        assertTrue(env, env.contains("\"API_URL\": \"${host.context.getString(R.string.API_URL)}\""))
    }

    @Test
    fun launcherChainReachesTheWebUi() {
        val host = AppHost().launch()
        assertEquals("InitialActivity", host.current.javaClass.simpleName)
        assertWebUiLoaded(host)
    }

    @Test
    fun offlineStartWaitsOnTheAlertUntilRetry() {
        val host = AppHost()
        host.setOnline(false)
        host.launch()
        // While offline, the chain stops at InitialActivity with the no-connection alert. The
        // three-second idle run then proves that nothing advances until Retry is pressed.
        assertTrue(host.runUntil(5_000) { host.alert() != null })
        assertEquals(host.context.getString(R.string.alert_title_NoConnection), shadowOf(host.alert()).title)
        host.runUntil(3_000) { false }
        assertEquals(listOf("InitialActivity"), host.reached.map { it.javaClass.simpleName })

        // Going online before pressing Retry lets the retried start continue to the web UI.
        host.setOnline(true)
        host.alert()!!.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        assertWebUiLoaded(host)
    }

    @Test
    fun aFailingArchiveReportsOneError() {
        val zip = ByteArrayOutputStream()
        // The archive's single entry has a name that climbs out of the target folder with "../".
        // The test expects exactly one callback, carrying true.
        ZipOutputStream(zip).use { it.putNextEntry(ZipEntry("../outside.txt")); it.write(1) }
        val results = Collections.synchronizedList(mutableListOf<Boolean>())
        val target = File(AppHost().context.filesDir, "www").path
        // The result arrives asynchronously, hence the synchronized list and the polling: up to
        // 500 waits of 10 ms for the first result.
        Decompress(null, ByteArrayInputStream(zip.toByteArray()), target, IUnzippable { results.add(it) })
        for (wait in 1..500) if (results.isEmpty()) Thread.sleep(10)
        // The extra 200 ms gives a second callback time to arrive, so a duplicate report would
        // fail the equality below.
        Thread.sleep(200)
        assertEquals(listOf(true), results)
    }

    /** Two archives to extract into a files folder that cannot be written. */
    class TwoFailingArchivesActivity : Activity() {
        private val twoArchives by lazy { withArchives(super.getResources(), "bundle", "bundle") }
        private val unwritable by lazy { File(File.createTempFile("files", null).apply { deleteOnExit() }, "files") }
        override fun getResources() = twoArchives
        override fun getFilesDir() = unwritable
    }

    @Test
    fun failingArchivesShowOneRetryAlertPerAttempt() {
        val host = AppHost()
        var completed = false
        // UnzipBundleCommand runs here without the start chain; completed becomes true only if its
        // completion callback runs.
        UnzipBundleCommand(Robolectric.buildActivity(TwoFailingArchivesActivity::class.java).setup().get()) { completed = true }.execute()
        host.runUntil(2_000) { false }
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        // Each Retry press extracts both archives again and adds exactly one alert. completed
        // staying false shows that the failure never reaches the completion callback.
        host.alert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.runUntil(2_000) { false }
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertFalse(completed)
    }
}
