/*
 * Holds server path suffixes, each starting with a slash because it is appended directly to the
 * API URL.
 */
package com.fenrivel.base.constants;

/**
 * Game server paths, appended to the API URL (UserPrefs.getApiURL).
 */
public enum Endpoint {

    SET_PUSH_TOKEN("/push-token"),
    CONSOLE_UPLOAD("/console-upload");

    private final String value;

    Endpoint(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
