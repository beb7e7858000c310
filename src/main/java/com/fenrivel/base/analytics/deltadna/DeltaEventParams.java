/*
 * Base for event params; each subclass fills the shared paramsObject from its constructor.
 */
package com.fenrivel.base.analytics.deltadna;

import org.json.JSONObject;

public class DeltaEventParams {

    protected JSONObject paramsObject = new JSONObject();

}
