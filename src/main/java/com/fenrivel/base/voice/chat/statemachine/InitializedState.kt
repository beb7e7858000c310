/*
 * Base state after initialization and the target of Leave from ConnectingState and ConnectedState;
 * Connect starts ConnectingState, Leave and Initialize return a fresh InitializedState, and other
 * events yield DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.AppLogger

class InitializedState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.Connect -> {
                AppLogger.log(this, "(Vivox) Connect event passed to Initialized State")
                ConnectingState()
            }
            is VivoxEvent.Leave -> {
                AppLogger.log(this, "(Vivox) Leave event passed to Initialized State")
                InitializedState()
            }
            is VivoxEvent.Initialize -> {
                AppLogger.log(this, "(Vivox) Initialize event passed to Initialized State")
                InitializedState()
            }
            else -> {
                AppLogger.log(this, "(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
