/*
 * Recording states a presenter reports to its view through updateView.
 */
package com.fenrivel.base.voicerecorder.enums;

public enum EVoiceRecorderState {
    IDLE,
    RECORDING,
    FINISHED
}
