/*
 * Holds the action parsed by AdMobBridge; it is null when no action matched.
 */
package com.fenrivel.utils.ads.admob;

public class AdmobBridgePayload {
	public AdmobBridgeAction action;
}
