/*
 * POST is the only constant, so it is the only method a request can name.
 */
package com.fenrivel.base.analytics.deltadna;

/**
 * The HTTP method of a DeltaDNA request; the name is the method.
 */
public enum DeltaEventRequestMethod {
    POST
}
