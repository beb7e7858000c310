/*
 * Logged-in state: Join starts JoiningState, Leave steps back one level to ConnectedState, and
 * other events yield DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.AppLogger

class LoggedInState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.Join -> {
                AppLogger.log(this, "(Vivox) Join event passed to LoggedIn State")
                JoiningState()
            }
            is VivoxEvent.Leave -> {
                AppLogger.log(this, "(Vivox) Leave event passed to LoggedIn State")
                ConnectedState()
            }
            else -> {
                AppLogger.log(this, "(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
