package com.fenrivel.base

import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import co.tamatem.vipbaloot.R
import com.fenrivel.base.activities.CompanyLogoActivity
import com.fenrivel.utils.console.ConsoleView
import com.fenrivel.utils.helpers.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The older start chain (notification taps, the console's reload) and the in-app console. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OldChainAndConsoleTest {

    @Test
    fun companyLogoChainReachesTheWebUiAndTheConsoleReloadsWithNewSettings() {
        val host = AppHost()
        host.launch(Intent(host.context, CompanyLogoActivity::class.java).setData(Uri.parse("https://x.example/?affiliateId=z9&route=shop")))
        assertTrue(host.runUntil(30_000) { host.current.javaClass.simpleName == "UIActivity" && host.loadedUrl() != null })
        assertEquals(listOf("CompanyLogoActivity", "LoadingActivity", "UIActivity"), host.reached.map { it.javaClass.simpleName })
        assertTrue(host.loadedUrl()!!.contains("affiliateId=z9&") && host.loadedUrl()!!.endsWith("/#/shop"))

        host.current.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 300f, 0))
        assertTrue(host.runUntil(2_000) { host.current is ConsoleView })
        val console = host.current as ConsoleView
        assertTrue(console.findViewById<TextView>(R.id.consoleTextView)!!.text.contains("Environment is ready!"))

        console.findViewById<EditText>(R.id.editTextApi)!!.setText("http://localhost:9999/api")
        console.apply(null)
        assertTrue(host.runUntil(30_000) { host.reached.size == 7 && host.current.javaClass.simpleName == "UIActivity" })
        assertEquals("http://localhost:9999/api", AppSettings.api)
    }
}
