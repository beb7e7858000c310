/*
 * Joined state of the voice chat machine: Leave returns to LoggedInState, keeping the login, and
 * every other event, including a second Join, yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.AppLogger

class JoinedState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.Leave -> {
                AppLogger.log(this, "(Vivox) Leave event passed to Joined State")
                LoggedInState()
            }
            else -> {
                AppLogger.log(this, "(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
