/*
 * Lists the document events that native code fires into the web UI. Renaming a constant renames
 * its event, so web UI listeners must change along with it.
 */
package com.fenrivel.base.bridge;

/**
 * The document events that native code fires in the web UI (JSBridge); the event name is the
 * constant's name.
 */
public enum WindowEvent {
    helpshiftConversationEnded,
    helpshiftSessionBegan,
    helpshiftUnreadMessagesCount,
    vivoxError,
    vivoxLocalMicToggled,
    vivoxLocalSoundToggled,
    vivoxParticipantAdded,
    vivoxParticipantJoined,
    vivoxParticipantLeft,
    vivoxParticipantMuted,
    vivoxParticipantRemoved,
    vivoxParticipantSpeaking
}
