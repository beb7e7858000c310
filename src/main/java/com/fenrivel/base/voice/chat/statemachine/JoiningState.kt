/*
 * Waiting step after a join request: JoinedSuccess moves to JoinedState, Leave cancels back to
 * LoggedInState without passing through JoinedState, and any other event yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.AppLogger

class JoiningState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.JoinedSuccess -> {
                AppLogger.log(this, "(Vivox) Joined event passed to Joining State")
                JoinedState()
            }
            is VivoxEvent.Leave -> {
                AppLogger.log(this, "(Vivox) Leave event passed to Joining State")
                LoggedInState()
            }
            else -> {
                AppLogger.log(this, "(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
