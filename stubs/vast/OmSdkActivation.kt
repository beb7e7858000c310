// Stand-in for the IAB Open Measurement (OM) SDK's activation (merged into `vast` with the ad
// SDK): the activation flag and the app state holders it fills; nothing is observed.
package vast

import android.app.UiModeManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.os.Handler
import android.view.WindowManager

object Activation {
    val state = State()

    class State {
        var isActivated = false
    }
}

class ObserverHelper

class SessionManager {
    var observer: SettingsObserver? = null

    companion object {
        private val instance = SessionManager()
        fun getInstance() = instance
    }
}

class SettingsObserver(handler: Handler, context: Context, helper: ObserverHelper, manager: SessionManager) : ContentObserver(handler)

class AppStateTracker {
    fun register(context: Context) {
    }

    companion object {
        val instance = AppStateTracker()
    }
}

object UiModeHolder {
    var uiModeManager: UiModeManager? = null
}

object DisplayInfo {
    var density = 1f
    var windowManager: WindowManager? = null
}

class HdmiAudioReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}

class ContextHolder {
    var context: Context? = null

    companion object {
        val instance = ContextHolder()
    }
}

class StateTracker {
    var listener: StateMonitor? = null
    var currentState = 0

    fun register(context: Context) {
    }

    fun update() {
    }
}

class StateMonitor {
    var isStarted = false
    var lastState = 0
    val tracker = StateTracker()

    companion object {
        val instance = StateMonitor()
    }
}
