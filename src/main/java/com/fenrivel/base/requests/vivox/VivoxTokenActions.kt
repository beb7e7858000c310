/*
 * value holds the lowercase action string, because Api.generateVivoxToken takes its action as a
 * String.
 */
package com.fenrivel.base.requests.vivox

/** The Vivox token kinds that the game server signs. */
enum class VivoxTokenActions(val value: String) {
    LOGIN("login"),
    JOIN("join"),
    JOIN_MUTED("join_muted"),
    MUTE("mute"),
    KICK("kick")
}
