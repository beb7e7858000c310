/*
 * Starting state of the voice chat machine: only Initialize is accepted, moving to
 * InitializedState, and every other event, Leave included, yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.AppLogger

class IdleState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.Initialize -> {
                AppLogger.log(this, "(Vivox) Initialize event passed to Idle State")
                InitializedState()
            }
            else -> {
                AppLogger.log(this, "(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }

}
