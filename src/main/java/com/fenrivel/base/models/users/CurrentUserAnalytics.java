/*
 * Holds the analytics user and session ids that CurrentUserBridge copies in.
 */
package com.fenrivel.base.models.users;

public class CurrentUserAnalytics {

    public String userId;
    public String sessionId;
}
