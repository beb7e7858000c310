/*
 * Connected step of the voice chat state machine: Login moves to LoggingInState, Leave drops back
 * to InitializedState, and any other event yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.AppLogger

class ConnectedState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        // Every branch returns a new state object, so the caller must keep the returned value as
        // its current state.
        return when (event) {
            is VivoxEvent.Login -> {
                AppLogger.log(this, "(Vivox) Login event passed to Connected State")
                LoggingInState()
            }
            is VivoxEvent.Leave -> {
                AppLogger.log(this, "(Vivox) Leave event passed to Connected State")
                InitializedState()
            }
            else -> {
                AppLogger.log(this, "(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
