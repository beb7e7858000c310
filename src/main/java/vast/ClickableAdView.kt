/*
 * A JavaScript-enabled WebView that keeps its own WebViewClient so it can cancel a load timeout
 * when a page finishes, then forwards that event to the client given through addWebViewClient.
 * Both load methods go through loadPage, which arms the timeout before loading, and touches pass
 * through a tap detector to onPointClick.
 */
package vast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import com.eltetor.mobileadssdk.internal.PointClickHandler

/**
 * A web view for ad content (HTML/iframe/script resources, the VPAID player): taps reach
 * onPointClick unless blocked; a page that has not finished in 10 s calls the load timeout listener.
 */
@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
internal open class ClickableAdView(context: Context) : WebView(context) {
    val baseUrl = "about:blank"
    var blocked = false
    var onPointClick: (String?, Point) -> Unit = { _, _ -> }
    private var onLoadTimeout: () -> Unit = {}
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val timeoutRunnable = Runnable { onLoadTimeout() }
    private var client: WebViewClient? = null

    init {
        settings.javaScriptEnabled = true
        // The view keeps this client for itself; a client given to addWebViewClient receives only
        // onPageFinished, after the timeout is cancelled.
        super.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                timeoutHandler.removeCallbacks(timeoutRunnable)
                client?.onPageFinished(view, url)
            }
        })
    }

    fun setWebViewOnTouchListener(listener: (String?, Point) -> Unit) {
        onPointClick = listener
        val detector = createTapDetector(context, PointClickHandler(this))
        // Returning false leaves the event to the WebView as well, so the page still gets the
        // touch.
        setOnTouchListener { _, event -> detector.onTouchEvent(event); false }
    }

    fun addWebViewClient(client: WebViewClient) {
        this.client = client
    }

    fun setOnLoadTimeoutListener(listener: () -> Unit) {
        onLoadTimeout = listener
    }

    fun loadHtml(html: String) = loadPage(null, html)

    /**
     * The player page gets about:blank as its base URL; loadHtml passes null instead.
     */
    fun loadPlayerHtml(html: String) = loadPage(baseUrl, html)

    private fun loadPage(base: String?, html: String) {
        timeoutHandler.postDelayed(timeoutRunnable, 10_000)
        loadDataWithBaseURL(base, html, "text/html", "UTF-8", null)
    }
}
