/*
 * Connects the voice client to the Cordova web page in both directions. Calls from the page arrive
 * as JSON argument strings and are forwarded unchanged to the VivoxClient. In the other direction,
 * the anonymous IVivoxClientDelegate turns each client event into a JSONObject and fires it as a
 * window event on appView through JSBridge. Errors are also shown as a toast on the activity.
 */
package com.fenrivel.base.voice.chat

import android.app.Activity
import android.content.Context
import com.fenrivel.base.bridge.WindowEvent
import com.fenrivel.base.voice.chat.interfaces.IVivoxClientDelegate
import com.fenrivel.base.voice.chat.interfaces.IVoiceChatManager
import com.fenrivel.base.bridge.JSBridge
import logging.AppLogger
import org.apache.cordova.CordovaWebView
import org.json.JSONException
import org.json.JSONObject

class VoiceChatManager(var activity: Activity, var context: Context, var appView: CordovaWebView?) :
    IVoiceChatManager {
    var TAG: String = "VoiceChatManager"
    /**
     * The client is created together with the manager, so the delegate is wired before any call is
     * forwarded to it.
     */
    private val vivoxClient = VivoxClient(
        activity,
        context,
        object : IVivoxClientDelegate {
            override fun error(error: VivoxError, targetUserId: String?) {
                val json = JSONObject()

                // The toast is shown before the JSON is built, so it appears even if building the
                // event fails.
                AppLogger.toast(
                    this@VoiceChatManager.activity,
                    "Vivox error: ${error.code} ${error.description} user id ${targetUserId}"
                )

                try {
                    json.put("code", error.code)
                    json.put("description", error.description)
                    // A null targetUserId leaves the key out, because org.json's put with a null
                    // value removes the mapping.
                    json.put("targetUserId", targetUserId)

                    JSBridge.fireCordovaWindowEvent(this@VoiceChatManager.appView, WindowEvent.vivoxError, json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onMicToggled(enabled: Boolean) {
                val json = JSONObject()

                try {
                    json.put("enabled", enabled)

                    // Local mic and sound toggles fire separate events that share the same shape,
                    // a single enabled field.
                    JSBridge.fireCordovaWindowEvent(this@VoiceChatManager.appView, WindowEvent.vivoxLocalMicToggled, json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onParticipantAdded(userId: String, micEnabled: Boolean) {
                val json = JSONObject()

                try {
                    json.put("id", userId)
                    // The mic state comes from the client's callback, so the page gets it together
                    // with the id.
                    json.put("micEnabled", micEnabled)

                    JSBridge.fireCordovaWindowEvent(this@VoiceChatManager.appView, WindowEvent.vivoxParticipantAdded, json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Joined and left events carry an empty object, so the page gets no participant id
            // from them.
            override fun onParticipantJoined() {
                val json = JSONObject()
                JSBridge.fireCordovaWindowEvent(this@VoiceChatManager.appView, WindowEvent.vivoxParticipantJoined, json)
            }

            override fun onParticipantLeft() {
                val json = JSONObject()
                JSBridge.fireCordovaWindowEvent(this@VoiceChatManager.appView, WindowEvent.vivoxParticipantLeft, json)
            }

            override fun onParticipantMuted(userId: String, muted: Boolean, reason: String) {
                val json = JSONObject()

                try {
                    json.put("id", userId)
                    json.put("muted", muted)
                    json.put("reason", reason)

                    // Mute and unmute both use vivoxParticipantMuted and are told apart by the
                    // muted field.
                    JSBridge.fireCordovaWindowEvent(this@VoiceChatManager.appView, WindowEvent.vivoxParticipantMuted, json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onParticipantRemoved(userId: String, reason: String) {
                val json = JSONObject()

                try {
                    json.put("id", userId)
                    json.put("reason", reason)

                    JSBridge.fireCordovaWindowEvent(this@VoiceChatManager.appView, WindowEvent.vivoxParticipantRemoved, json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onParticipantSpeaking(userId: String) {
                val json = JSONObject()

                try {
                    json.put("id", userId)

                    JSBridge.fireCordovaWindowEvent(this@VoiceChatManager.appView, WindowEvent.vivoxParticipantSpeaking, json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onSoundToggled(enabled: Boolean) {
                val json = JSONObject()

                try {
                    json.put("enabled", enabled)

                    JSBridge.fireCordovaWindowEvent(this@VoiceChatManager.appView, WindowEvent.vivoxLocalSoundToggled, json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })

    /**
     * Pause handling is left entirely to the client.
     */
    override fun handlePause() {
        vivoxClient.handlePause()
    }

    @Throws(JSONException::class)
    override fun join(args: String) {
        vivoxClient.join(args)
    }

    @Throws(JSONException::class)
    override fun kick(args: String) {
        vivoxClient.kick(args)
    }

    /**
     * Takes no arguments; which channel is left is up to the client.
     */
    override fun leave() {
        vivoxClient.leave()
    }

    @Throws(JSONException::class)
    override fun mute(args: String) {
        vivoxClient.mute(args)
    }

    @Throws(JSONException::class)
    override fun toggleMic(args: String) {
        vivoxClient.toggleMic(args)
    }

    @Throws(JSONException::class)
    override fun toggleSound(args: String) {
        vivoxClient.toggleSound(args)
    }
}
