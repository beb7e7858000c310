/*
 * Singleton bridge between the native voice SDK and the app. Outbound IVivoxCore calls are
 * forwarded to a new VivoxNativeCaller each time. The @JvmStatic entry points receive native
 * events, log them and pass them to the delegate. initSDK must run before any event arrives,
 * because every callback reads the lateinit delegate and would otherwise throw
 * UninitializedPropertyAccessException. connect also starts a main-thread loop that calls the
 * native poll every 100 ms until stopPolling clears the handler.
 */
package com.fenrivel.base.voice.chat

import android.os.Handler
import android.os.Looper
import com.fenrivel.base.voice.chat.interfaces.IVivoxClient
import com.fenrivel.base.voice.chat.interfaces.IVivoxCore
import logging.AppLogger

object VivoxModule : IVivoxCore {
    /**
     * Every polling runnable runs on the main looper through this one handler.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Delay in milliseconds between polls.
     */
    const val timeInterval = 100L
    lateinit var delegate: IVivoxClient

    const val TAG = "VivoxModule"

    @JvmStatic
    fun onCallback(type: String, status: Int, statusDescription: String) {
        AppLogger.log(
            this,
            "(VivoX API) $type status: $status statusDescription $statusDescription"
        )

        // Dispatch is by exact string match; an unknown type is only logged and goes nowhere else.
        when (type) {
            "onSessionGroupAdded" -> {
                delegate.onSessionGroupAdded(status, statusDescription)
            }
            "didLogout" -> {
                delegate.didLogout(status, statusDescription)
            }
            "onUserMuteForMe" -> {
                delegate.onUserMuteForMe(status, statusDescription)
            }
            "didLogin" -> {
                delegate.didLogin(status, statusDescription)
            }
            "didDisconnect" -> {
                delegate.didDisconnect(status, statusDescription)
            }
            "didInitialize" -> {
                delegate.didInitialize(status, statusDescription)
            }
            "onLogout" -> {
                delegate.onLogout(status, statusDescription)
            }
            "didJoin" -> {
                delegate.didJoin(status, statusDescription)
            }
            "didLeft" -> {
                delegate.didLeft(status, statusDescription)
            }
            "didConnect" -> {
                delegate.didConnect(status, statusDescription)
            }
        }
    }

    @JvmStatic
    fun onLog(log: String) {
        AppLogger.log(this, "onLog log: $log")
        // Every native log line is written to AppLogger and also passed to the delegate.
        delegate.onLog(log)
    }

    /**
     * For "a.b.c.d" the id is "c". Input with fewer than three dot-separated fields throws
     * IndexOutOfBoundsException, here and in the other participant callbacks below.
     */
    @JvmStatic
    fun onParticipantAdded(user: String) {
        // The user id is the third dot-separated part of the participant URI
        val id = user.split(".")[2]

        delegate.onParticipantAdded(id)
        AppLogger.log(this, "(VivoX API]  onParticipantAdded userId: $id")
    }

    @JvmStatic
    fun onParticipantMuted(user: String, reason: String) {
        val id = user.split(".")[2]

        // Mute and unmute share one delegate method, told apart by this boolean.
        delegate.onParticipantMuted(id, true, reason)
        AppLogger.log(this, "(VivoX API) onParticipantMuted userId: $id reason: $reason")
    }

    @JvmStatic
    fun onParticipantRemoved(user: String, reason: String) {
        val id = user.split(".")[2]

        delegate.onParticipantRemoved(id, reason)
        AppLogger.log(this, "(VivoX API) onParticipantRemoved userId: $id reason: $reason")
    }

    @JvmStatic
    fun onParticipantSpeaking(user: String) {
        val id = user.split(".")[2]

        delegate.onParticipantSpeaking(id)
        AppLogger.log(this, "(VivoX API)  onParticipantSpeaking userId: $id")
    }

    @JvmStatic
    fun onParticipantUnmuted(user: String) {
        val id = user.split(".")[2]

        // Unmute has no reason of its own, so an empty one is passed.
        delegate.onParticipantMuted(id, false, "")
        AppLogger.log(this, "(VivoX API) onParticipantUnmuted userId: $id")
    }

    @JvmStatic
    fun onToggle(type: String, status: Int, statusDescription: String, enabled: Boolean) {
        AppLogger.log(this, "$type enabled: $enabled description: $statusDescription")
        // Any other toggle type is only logged.
        if (type == "onMicToggled") {
            delegate.onMicToggled(status, statusDescription, enabled)
        } else if (type == "onSoundToggled") {
            delegate.onSoundToggled(status, statusDescription, enabled)
        }
    }

    override fun connect() {
        // Polling starts before the native connect. Each call to connect schedules another
        // self-reposting loop, since nothing checks whether one is already running.
        startPolling()
        VivoxNativeCaller().connect()
    }

    override fun disconnect() {
        VivoxNativeCaller().disconnect()
    }

    override fun getErrorCodeDescription(errorCode: Int): String {
        return VivoxNativeCaller().getErrorCodeDescription(errorCode)
    }

    override fun initSDK(
        apiKey: String,
        issuer: String,
        domain: String,
        connector: String,
        sessionGroupHandle: String,
        delegate: IVivoxClient
    ) {
        // The delegate is stored before native init so that callbacks raised during or after init
        // can reach it.
        this.delegate = delegate
        VivoxNativeCaller().initSDK(apiKey, issuer, domain, connector, sessionGroupHandle)
    }

    override fun join(
        accountName: String,
        channelName: String,
        fromUri: String,
        channelUri: String,
        joinToken: String,
        muted: Boolean
    ) {
        AppLogger.log(this, "Join token received")
        // fromUri and muted are not passed on.
        VivoxNativeCaller().join(accountName, channelName, channelUri, joinToken)
    }

    override fun kick(
        accountName: String,
        participantId: String,
        fromUri: String,
        channelUri: String,
        channelName: String,
        kickToken: String
    ) {
        AppLogger.log(this, "Kick token received")
        // The native call takes participantId first, which differs from this method's parameter
        // order; fromUri and channelName are not passed.
        VivoxNativeCaller().kick(participantId, accountName, channelUri, kickToken)
    }

    override fun leave(channelName: String) {
        VivoxNativeCaller().leave(channelName)
    }

    override fun login(accountName: String, fromUri: String, loginToken: String) {
        AppLogger.log(this, "Login token received")
        // fromUri is not passed to the native login.
        VivoxNativeCaller().login(accountName, loginToken)
    }

    override fun logout(accountName: String) {
        VivoxNativeCaller().logout(accountName)
    }

    override fun mute(
        accountName: String,
        participantId: String,
        mute: Boolean,
        fromUri: String,
        channelName: String,
        channelUri: String,
        muteToken: String,
        isModerator: Boolean
    ) {
        AppLogger.log(this, "Moderator: $isModerator Mute token received")
        // fromUri is not passed; the mute and moderator flags go last.
        VivoxNativeCaller().mute(
            participantId,
            accountName,
            channelName,
            channelUri,
            muteToken,
            mute,
            isModerator
        )
    }

    override fun startPolling() {
        // The runnable re-posts itself after each poll, so the loop keeps running until its
        // callbacks are removed from the handler.
        mainHandler.post(object : Runnable {
            override fun run() {
                VivoxNativeCaller().startPolling()
                mainHandler.postDelayed(this, timeInterval)
            }
        })
    }

    override fun stopPolling() {
        // A null token removes every pending callback and message on mainHandler, which ends all
        // polling loops at once.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun toggleMic(accountName: String, enabled: Boolean) {
        // The enabled flag is forwarded unchanged to the native toggleMute.
        VivoxNativeCaller().toggleMute(accountName, enabled)
    }

    override fun toggleSound(accountName: String, enabled: Boolean) {
        VivoxNativeCaller().toggleSound(accountName, enabled)
    }

    override fun uninitialize() {
        VivoxNativeCaller().uninitialize()
    }
}
