/*
 * Two public string constants, forwardto and affiliateId, each equal to its own field name.
 */
package com.fenrivel.utils.remote;

public class FirebaseDynamicParameter {
    public static final String forwardto = "forwardto";
    public static final String affiliateId = "affiliateId";
}
