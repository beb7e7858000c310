/*
 * Pairs each voice chat failure with a fixed code and text. Codes 1 to 5 mean that join, kick,
 * mute, mic or sound failed, and codes 6 to 10 mean that the same operation's arguments were
 * rejected, so code n+5 pairs with code n.
 */
package com.fenrivel.base.voice.chat

/** The errors sent to the web UI as vivoxError {code, description}. */
enum class VivoxError(val code: Int, val description: String) {
    joinFailed(1, "Join failed"),
    kickFailed(2, "Kick failed"),
    muteFailed(3, "Mute failed"),
    toggleMicFailed(4, "Toggle mic failed"),
    toggleSoundFailed(5, "Toggle sound failed"),
    incorrectJoinArguments(6, "Incorrect join arguments"),
    incorrectKickArguments(7, "Incorrect kick arguments"),
    incorrectMuteArguments(8, "Incorrect mute arguments"),
    incorrectToggleMicArguments(9, "Incorrect toggleMic arguments"),
    incorrectToggleSoundArguments(10, "Incorrect toggleSound arguments")
}
