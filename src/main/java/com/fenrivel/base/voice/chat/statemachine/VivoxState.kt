/*
 * Transitions are returned values: the caller keeps consumeEvent's result as its current state.
 */
package com.fenrivel.base.voice.chat.statemachine

/** A state of the voice chat connection; an event gives the next state. */
interface VivoxState {
    fun consumeEvent(event: VivoxEvent): VivoxState
}
