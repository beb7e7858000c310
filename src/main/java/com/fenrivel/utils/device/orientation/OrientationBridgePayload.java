/*
 * Carries the orientation action chosen by OrientationBridge; it stays null until a recognised
 * argument sets it.
 */
package com.fenrivel.utils.device.orientation;

/********************************************************************************
 * PAYLOAD OBJECT VARIABLE
 ********************************************************************************/
public class OrientationBridgePayload {
    public OrientationBridgeAction action = null;
}
