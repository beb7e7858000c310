/*
 * Selects whether voice messages use the in-chat or the in-game recorder.
 */
package com.fenrivel.base.voicerecorder.enums;

public enum EVoiceTypes {
    InChat,
    InGame
}
