/*
 * Three orientation values: LANDSCAPE, PORTRAIT and ALL.
 */
package com.fenrivel.utils.device.orientation;

public enum OrientationBridgeAction {
    LANDSCAPE,
    PORTRAIT,
    ALL
}
