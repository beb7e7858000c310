/*
 * Plain data holder for two public, nullable settings fields, with no behavior.
 */
package com.fenrivel.base.models.users;

public class CurrentUserSettings {

    public Boolean pushNotifications;
    public String lang;

}
