/*
 * Only handlePause and leave take no JSON text, and no command returns anything to its caller.
 */
package com.fenrivel.base.voice.chat.interfaces

/** The voice chat commands of the web UI; each takes the command's JSON text. */
interface IVoiceChatManager {
    fun handlePause()
    fun join(args: String)
    fun kick(args: String)
    fun leave()
    fun mute(args: String)
    fun toggleMic(args: String)
    fun toggleSound(args: String)
}
