/*
 * Lists the states a client configuration can be in; toString returns each constant's lower-case
 * string, for example "ready" for READY.
 */
package com.fenrivel.base.models.configurations;

public enum ClientConfigurationStateValue {

    READY("ready"),
    UPDATE("update"),
    DOWNLOAD("download")
    ;

    private final String state;

    ClientConfigurationStateValue(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return this.state;
    }
}
