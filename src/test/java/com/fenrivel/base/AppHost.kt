/*
 * Plays the device's part for tests. runUntil() advances the paused main looper in 20 ms steps,
 * and on each step it starts the activities the app asked for, answers permission requests and
 * delivers activity results. Activities enter reached in start order and current is derived from
 * that list, so webView(), call() and screenshot() all follow the newest unfinished activity. The
 * companion keeps every host's Cordova activities for the whole process, so a new host can stop
 * their loading. call() reaches the plugin through CordovaActivity's private appView field.
 * Top-level helpers draw a view tree to PNG and wrap resources to name content archives.
 */
package com.fenrivel.base

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import co.tamatem.vipbaloot.R
import com.fenrivel.utils.helpers.PreferenceStore
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaActivity
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PluginResult
import org.json.JSONException
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The host's part under Robolectric: launches the manifest's launcher activity as the device's
 * launcher does, runs the main looper and its timers while the app's worker threads run, and
 * starts each activity the app asks for.
 */
class AppHost {
    /**
     * The Robolectric application, shared by every host created in the same test.
     */
    val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Runs for every new AppHost, so a second host in one test resets the frame clock, the ready
     * flag and the earlier hosts' web views.
     */
    init {
        // Frames come as the host's clock runs (runUntil), not by themselves: an endless splash
        // animation would otherwise keep every idle() of the looper busy
        ShadowChoreographer.setPaused(true)
        // 16 ms per frame, about 60 frames per second of host time.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // A new process: the start chain has prepared nothing yet
        PreferenceStore.getInstance().setReady(false)
        // The web views of earlier hosts never finish loading here: Cordova's load timeout (20 s of
        // wall time) would show their "Application Error" alert in this host
        webUis.forEach { appView(it).stopLoading() }
        // Cleared after stopping, so the list then holds only web views started after this point.
        webUis.clear()
    }

    companion object {
        /**
         * In the companion so it outlives a host: the next host's init reaches Cordova activities
         * that earlier hosts started.
         */
        private val webUis = mutableListOf<CordovaActivity>()

        /**
         * appView is a private field of CordovaActivity, read by reflection; the cast throws if it
         * holds something other than a CordovaWebView.
         */
        private fun appView(activity: CordovaActivity) =
            CordovaActivity::class.java.getDeclaredField("appView").apply { isAccessible = true }.get(activity) as CordovaWebView
    }
    /**
     * Every activity this host started, in start order. Finished ones stay in the list, and
     * current and call() scan it.
     */
    val reached = mutableListOf<Activity>()
    /** What the app asked the system to open outside itself (a store page, a browser). */
    val outside = mutableListOf<Intent>()
    /** The activity on top: the last one reached that is not finishing. */
    val current: Activity get() = reached.lastOrNull { !it.isFinishing } ?: reached.last()

    /**
     * Without an intent the package's launcher intent is used, and the !! throws when the manifest
     * declares none. Returning this lets a test chain launch() into its own checks.
     */
    fun launch(intent: Intent? = null): AppHost {
        val launch = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        start(launch)
        return this
    }

    /** Each activity started for a result, with the one on top that started it and the request code. */
    private val startedBy = mutableMapOf<Activity, Pair<Activity, Int>>()

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent, forResult: Pair<Activity, Int>? = null) {
        // The class comes from the intent's explicit component, so an intent without one throws
        // here. runUntil only passes intents for this package.
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume at once. Cordova activities
        // are remembered so the next host's init can stop them.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get().also { if (it is CordovaActivity) webUis.add(it) }
        reached.add(activity)
        // Only starts made for a result are mapped, so deliverResults() ignores plain starts.
        forResult?.let { startedBy[activity] = it }
    }

    /** As the system does: a finished activity's result goes to the one that started it for a result. */
    private fun deliverResults() {
        // The keys are copied by filter() before removal, so the map is not changed while
        // iterated; each finished activity's result is delivered once and its entry is dropped.
        startedBy.keys.filter { it.isFinishing }.forEach { done ->
            val (from, requestCode) = startedBy.remove(done)!!
            shadowOf(from).callOnActivityResult(requestCode, shadowOf(done).resultCode, shadowOf(done).resultIntent)
        }
    }

    /** Whether the user allows what the app asks permission for (the system's dialog answered). */
    var grantPermissions = false
    /**
     * add() returns false for a request already seen. Each request is therefore answered once,
     * although lastRequestedPermission keeps returning it on every step.
     */
    private val answeredRequests = mutableSetOf<Any>()

    /** Runs the app for up to maxMillis of its time, until done() holds; true when it did. */
    fun runUntil(maxMillis: Long, done: () -> Boolean): Boolean {
        // Host time counts only the steps: each pass adds 20 ms, so runUntil(1_000) makes at most
        // 50 passes. done() is checked before each pass, so it returns true at once when done()
        // already holds.
        var elapsed = 0L
        while (!done()) {
            if (elapsed >= maxMillis) return false
            // The short real sleep gives the app's worker threads time to post to the main looper
            // between steps.
            Thread.sleep(2)
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            elapsed += 20
            // A copy, because start() adds to reached while this loop runs.
            reached.toList().forEach { activity ->
                shadowOf(activity).nextStartedActivity?.let {
                    // nextStartedActivity removes the intent it returns. The for-result record
                    // supplies the request code, or -1 for a plain start.
                    val requestCode = shadowOf(activity).nextStartedActivityForResult?.requestCode ?: -1
                    // current is evaluated before start() adds the new activity, so the starter is
                    // the activity that was on top at that moment. Intents for other packages are
                    // only recorded in outside.
                    if (it.component?.packageName == context.packageName) start(it, if (requestCode >= 0) current to requestCode else null) else outside.add(it)
                }
                // Only when grantPermissions is set. The permissions are granted on the
                // application shadow first, so checks made inside onRequestPermissionsResult
                // already see them granted.
                shadowOf(activity).lastRequestedPermission?.takeIf { grantPermissions && answeredRequests.add(it) }?.let { request ->
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
                }
            }
            // Runs after every step, so a result reaches its starter within the same 20 ms step in
            // which the started activity finished.
            deliverResults()
        }
        return true
    }

    /**
     * Matches by simple class name and allows 30 s of host time by default.
     */
    fun runUntilReached(name: String, maxMillis: Long = 30_000) =
        runUntil(maxMillis) { reached.any { it.javaClass.simpleName == name } }

    /**
     * The latest dialog, but only while it is still showing.
     */
    fun alert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    fun setOnline(online: Boolean) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network reads as offline; online is a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(
            if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
        )
    }

    fun webView(): WebView? = find(current.window.decorView)

    /**
     * Depth-first through the view tree; the first WebView found wins.
     */
    private fun find(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Null when the current activity holds no web view or nothing was loaded yet.
     */
    fun loadedUrl(): String? = webView()?.let { shadowOf(it).lastLoadedUrl }

    /** The folder of the loaded web UI (the URL up to its index.html). */
    fun loadedFolder(): File = File(loadedUrl()!!.removePrefix("file://").substringBefore("/index.html"))

    /** Every answer of the calls, also those that come after call() returned (a recording sent later). */
    val answers = mutableListOf<PluginResult>()

    /**
     * The web UI's cordova.exec(success, error, "Messages", action, args): hands the call to the
     * plugin as Cordova's PluginManager does and waits for the answer.
     */
    fun call(action: String, rawArgs: String): PluginResult? {
        // The newest Cordova activity, even when another activity is on top; throws when none was
        // started.
        val appView = appView(reached.last { it is CordovaActivity } as CordovaActivity)
        var result: PluginResult? = null
        val callback = object : CallbackContext("host", appView) {
            // finished is CallbackContext's own flag. After a result without keepCallback, later
            // results are dropped, while kept results still reach answers.
            override fun sendPluginResult(pluginResult: PluginResult) {
                // As Cordova's own callback: nothing goes after the final answer
                if (finished) return
                finished = !pluginResult.keepCallback
                result = pluginResult
                answers.add(pluginResult)
            }
        }
        try {
            // A false return means the plugin doesn't know the action. It is answered as
            // INVALID_ACTION, just as an unparsable argument string is answered as JSON_EXCEPTION.
            if (!appView.pluginManager.getPlugin("Messages").execute(action, rawArgs, callback)) {
                callback.sendPluginResult(PluginResult(PluginResult.Status.INVALID_ACTION))
            }
        } catch (e: JSONException) {
            callback.sendPluginResult(PluginResult(PluginResult.Status.JSON_EXCEPTION, e.message))
        }
        // Waits up to 2 s of host time. A call that answers later returns null here, but its
        // result still lands in answers.
        runUntil(2_000) { result != null }
        return result
    }

    /** Draws the current screen into a PNG (needs Robolectric's native graphics). */
    fun screenshot(file: File) {
        val root = current.window.decorView
        // A view not laid out yet has zero size, so 1080 x 1920 is used in its place.
        screenshot(root, if (root.width > 0) root.width else 1080, if (root.height > 0) root.height else 1920, file)
    }
}

/** Draws a view tree at width x height into a PNG (needs Robolectric's native graphics). */
fun screenshot(root: View, width: Int, height: Int, file: File) {
    // EXACTLY specs force the given size whatever the layout asks for.
    root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, width, height)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    // Creates the target folder, so a path into a new directory works.
    file.parentFile?.mkdirs()
    // PNG is lossless, so the quality argument of 100 has no effect on the output.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** The resources with CONTENT_REFERENCES naming the given archives (each the asset NAME.zip). */
@Suppress("DEPRECATION")
fun withArchives(resources: Resources, vararg names: String): Resources =
    object : Resources(resources.assets, resources.displayMetrics, resources.configuration) {
        // Only the CONTENT_REFERENCES array is replaced by the given names; every other array
        // comes from the wrapped resources.
        override fun getStringArray(id: Int): Array<String> = if (id == R.array.CONTENT_REFERENCES) arrayOf(*names) else super.getStringArray(id)
    }
