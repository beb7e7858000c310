/*
 * Waiting step after a login request: LoggedInSuccess advances to LoggedInState, Leave abandons
 * the login and returns to ConnectedState, and any other event yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.AppLogger

class LoggingInState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.LoggedInSuccess -> {
                AppLogger.log(this, "(Vivox) LoggedInSuccess event passed to LoggingIn State")
                LoggedInState()
            }
            is VivoxEvent.Leave -> {
                AppLogger.log(this, "(Vivox) Leave event passed to LoggingIn State")
                ConnectedState()
            }
            else -> {
                // A duplicate request lands here, e.g. Login followed by another Login gives
                // DesyncState.
                AppLogger.log(this, "(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
