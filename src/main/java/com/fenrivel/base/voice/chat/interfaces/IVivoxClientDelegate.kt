/*
 * Gives the client's owner outcomes rather than the status codes IVivoxClient receives; every
 * failure is folded into a VivoxError value.
 */
package com.fenrivel.base.voice.chat.interfaces

import com.fenrivel.base.voice.chat.VivoxError

/** What VivoxClient reports to its owner. */
interface IVivoxClientDelegate {
    /**
     * targetUserId defaults to null, so an error is reported without a user unless the caller
     * names one.
     */
    fun error(error: VivoxError, targetUserId: String? = null)
    fun onMicToggled(enabled: Boolean)
    fun onParticipantAdded(userId: String, micEnabled: Boolean)
    fun onParticipantJoined()
    fun onParticipantLeft()
    fun onParticipantMuted(userId: String, muted: Boolean, reason: String)
    fun onParticipantRemoved(userId: String, reason: String)
    fun onParticipantSpeaking(userId: String)
    fun onSoundToggled(enabled: Boolean)
}
