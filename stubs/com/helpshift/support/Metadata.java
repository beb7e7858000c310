// Stand-in for the Helpshift support SDK's custom metadata (see Support in this folder): key-value
// pairs and tags sent along with a support request.
package com.helpshift.support;

import java.util.Map;

public class Metadata {
    public final Map<String, Object> values;
    public final String[] tags;

    public Metadata(Map<String, Object> values, String[] tags) {
        this.values = values;
        this.tags = tags;
    }
}
