// Stand-in for the IAB Open Measurement (OM) SDK that the ad SDK carries merged into `vast`
// (the measurement service; its partner build is not served): sessions keep the ad view, the
// friendly obstructions and the names of the events sent, and measure nothing.
package vast

import android.view.View
import android.webkit.WebView
import java.net.URL

enum class Owner { NATIVE, JAVASCRIPT, NONE }

enum class PlacementPosition { PREROLL, MIDROLL, POSTROLL, STANDALONE }

enum class FriendlyObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }

class AdSessionContext(val owner: Owner)

class VerificationScriptResource(val vendorKey: String?, val resourceUrl: URL, val verificationParameters: String?)

class AdSessionConfiguration(val sdkInfo: SdkInfo, val omJsService: String, val resources: List<VerificationScriptResource>)

object Checks {
    fun checkNotNull(value: Any?, message: String) = requireNotNull(value) { message }
}

object OmSdk {
    val instance get() = this
    val isActive get() = Activation.state.isActivated
    fun isAvailable() = true
}

class EventLog {
    val sent = mutableListOf<String>()
    fun send(name: String) {
        sent += name
    }
}

class StatePublisher {
    var adEvents: AdEvents? = null
    fun webView(): WebView? = null
}

open class AdSession(val context: AdSessionContext) {
    val statePublisher = StatePublisher()
    val events = EventLog()
    val obstructions = mutableListOf<View>()
    var adView: View? = null
    var isFinished = false
    var loadedEventSent = false

    fun registerAdView(view: View) {
        adView = view
    }

    fun start() = events.send("sessionStart")

    fun finish() {
        isFinished = true
        events.send("sessionFinish")
    }

    fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, reason: String?) {
        obstructions += view
    }

    fun impressionExpectedFromNative() = context.owner == Owner.NATIVE

    fun prepare() = check(!isFinished) { "AdSession is finished" }
}

class AdSessionImpl(context: AdSessionContext, val configuration: AdSessionConfiguration) : AdSession(context)

class AdEvents(val adSession: AdSession) {
    /**
     * Sent even before start or after finish, where OM SDK throws an IllegalStateException.
     */
    fun impressionOccurred() = adSession.events.send("impression")
}

object AdSessionChecks {
    fun check(session: AdSession) = session.prepare()
}

object JsBridge {
    fun call(webView: WebView?, method: String, vararg args: Any?) {
    }
}

/** The media events of a session. */
class MediaEvents(val session: AdSession) {
    fun volumeChange(volume: Float) = session.events.send("volumeChange $volume")
    fun start(duration: Float, volume: Float) = session.events.send("start $duration $volume")

    companion object {
        // Only null is checked here, while OM SDK also refuses a started session, a
        // JavaScript-owned one or a second MediaEvents.
        fun createMediaEvents(adSession: AdSession?) = MediaEvents(requireNotNull(adSession))
    }
}
