/*
 * Waiting step after a connect request: ConnectedSuccess advances to ConnectedState, Leave returns
 * to InitializedState, and anything else, including a repeated Connect, yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.AppLogger

class ConnectingState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.ConnectedSuccess -> {
                AppLogger.log(this, "(Vivox) ConnectedSuccess event passed to Connecting State")
                ConnectedState()
            }
            is VivoxEvent.Leave -> {
                AppLogger.log(this, "(Vivox) Leave event passed to Connecting State")
                InitializedState()
            }
            else -> {
                // Out-of-order events land here, e.g. Login arriving before ConnectedSuccess.
                AppLogger.log(this, "(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
