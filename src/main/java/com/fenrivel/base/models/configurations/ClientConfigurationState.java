/*
 * Holds an immutable snapshot of one archive's id, state value and url, set once in the
 * constructor and read through getters. Nothing here checks that any of them is non-null.
 */
package com.fenrivel.base.models.configurations;

/**
 * The state of one bundled web content archive, as the web UI asks for it (gamesState).
 */
public class ClientConfigurationState {

    private final String id;
    private final ClientConfigurationStateValue state;
    private final String url;

    public ClientConfigurationState(String id, ClientConfigurationStateValue state, String url) {
        this.id = id;
        this.state = state;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public ClientConfigurationStateValue getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }
}
