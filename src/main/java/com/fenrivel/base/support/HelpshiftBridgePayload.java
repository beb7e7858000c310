/*
 * Carries the action parsed by HelpshiftBridge; it is null when the action is unrecognized.
 */
package com.fenrivel.base.support;

public class HelpshiftBridgePayload {

    public HelpshiftBridgeAction action;
}
