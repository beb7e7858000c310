/*
 * Receives the voice SDK's results; an implementation is registered as the delegate passed to
 * IVivoxCore.initSDK. Each session step (initialize, connect, login, join, leave, logout,
 * disconnect) reports the SDK's status code and text, and the mic and sound toggles add the
 * resulting state. Participant events carry the user id, plus a reason for mutes and removals, and
 * onLog passes raw log lines.
 */
package com.fenrivel.base.voice.chat.interfaces

/** The Vivox callbacks that VivoxModule hands on. */
interface IVivoxClient {
    fun didConnect(statusCode: Int, statusDescription: String)
    fun didDisconnect(statusCode: Int, statusDescription: String)
    fun didInitialize(statusCode: Int, statusDescription: String)
    fun didJoin(statusCode: Int, statusDescription: String)
    fun didLeft(statusCode: Int, statusDescription: String)
    fun didLogin(statusCode: Int, statusDescription: String)
    fun didLogout(statusCode: Int, statusDescription: String)
    fun onLogout(statusCode: Int, statusDescription: String)
    fun onSessionGroupAdded(statusCode: Int, statusDescription: String)
    fun onUserMuteForMe(statusCode: Int, statusDescription: String)
    fun onLog(log: String)
    fun onMicToggled(statusCode: Int, statusDescription: String, enabled: Boolean)
    fun onSoundToggled(statusCode: Int, statusDescription: String, enabled: Boolean)
    fun onParticipantAdded(userId: String)
    fun onParticipantMuted(userId: String, muted: Boolean, reason: String)
    fun onParticipantRemoved(userId: String, reason: String)
    fun onParticipantSpeaking(userId: String)
}
