/*
 * Calls into the voice SDK. initSDK takes the API key, issuer, domain, connector and session
 * group, plus the IVivoxClient that receives results. Every other call returns nothing, so its
 * outcome comes back as that client's status callbacks. kick and mute also need a per-action token
 * and the channel's name and URI, mute says whether the caller moderates, and only
 * getErrorCodeDescription returns a value.
 */
package com.fenrivel.base.voice.chat.interfaces

/** The Vivox calls that VivoxModule makes on the native side. */
interface IVivoxCore {
    fun connect()
    fun disconnect()
    fun getErrorCodeDescription(errorCode: Int): String
    fun initSDK(apiKey: String, issuer: String, domain: String, connector: String, sessionGroupHandle: String, delegate: IVivoxClient)
    fun join(accountName: String, channelName: String, fromUri: String, channelUri: String, joinToken: String, muted: Boolean)
    fun kick(accountName: String, participantId: String, fromUri: String, channelUri: String, channelName: String, kickToken: String)
    fun leave(channelName: String)
    fun login(accountName: String, fromUri: String, loginToken: String)
    fun logout(accountName: String)
    fun mute(accountName: String, participantId: String, mute: Boolean, fromUri: String, channelName: String, channelUri: String, muteToken: String, isModerator: Boolean)
    fun startPolling()
    fun stopPolling()
    fun toggleMic(accountName: String, enabled: Boolean)
    fun toggleSound(accountName: String, enabled: Boolean)
    fun uninitialize()
}
