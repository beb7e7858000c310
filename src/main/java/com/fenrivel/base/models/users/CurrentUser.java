/*
 * Keeps the signed-in user's api and token strings and their data in one process-wide instance,
 * shared, which CurrentUserBridge fills and logout resets.
 */
package com.fenrivel.base.models.users;

public class CurrentUser {

    private final String TAG = CurrentUser.class.getSimpleName();

    public String api;
    public String token;
    public CurrentUserData data = new CurrentUserData();

    public static CurrentUser shared = new CurrentUser();

    public void logout() {
        this.api = null;
        this.token = null;
        // A fresh data object resets every nested section in one step.
        this.data = new CurrentUserData();
    }
}
