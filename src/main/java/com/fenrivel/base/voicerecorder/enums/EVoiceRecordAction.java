/*
 * Actions a recorder UI can perform: record, cancel, send, discard.
 */
package com.fenrivel.base.voicerecorder.enums;

public enum EVoiceRecordAction {
    Record,
    Cancel,
    Sent,
    Discard
}
