/*
 * Recovery state entered after an out-of-order event: it waits for one of three success events and
 * resumes at the matching settled state, staying desynced otherwise.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.AppLogger

class DesyncState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.JoinedSuccess -> {
                JoinedState()
            }
            is VivoxEvent.ConnectedSuccess -> {
                ConnectedState()
            }
            is VivoxEvent.LoggedInSuccess -> {
                LoggedInState()
            }
            else -> {
                AppLogger.log(this, "(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
