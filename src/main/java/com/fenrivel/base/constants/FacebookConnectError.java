/*
 * Has the same code and description shape as Error, but covers login, app request and Graph call
 * failures. Its codes 1 to 5 overlap Error's, so a receiver must know which enum sent a code.
 */
package com.fenrivel.base.constants;

/**
 * Facebook errors answered to the web UI as {"code", "description"}.
 */
public enum FacebookConnectError {

    UNKNOWN(1, "Unknown Facebook error"),
    LOGIN_CANCELLED(2, "The login was cancelled"),
    APPREQUEST_CANCELED(3, "The app request was cancelled"),
    APPREQUEST_ERROR(4, "The app request failed"),
    GRAPH_PATH_RESPONSE(5, "The Graph request failed");

    private final int code;
    private final String description;

    FacebookConnectError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
