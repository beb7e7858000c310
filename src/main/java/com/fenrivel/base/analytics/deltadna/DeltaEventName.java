/*
 * Each constant is spelled exactly as the event name, so renaming a constant changes the event
 * that is sent.
 */
package com.fenrivel.base.analytics.deltadna;

/**
 * The DeltaDNA event names the app sends; the name is the event's eventName.
 */
public enum DeltaEventName {
    adjustAttribution,
    notificationOpened,
    notificationServices
}
