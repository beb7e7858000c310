/*
 * Plain data holder with public, nullable boxed fields set directly, and no methods or defaults.
 */
package com.fenrivel.base.models.users;

public class CurrentUserProfile {

    public String id;
    public String username;
    public String avatar;
    public String device;
    public Integer level;
    public Boolean online;
    public Boolean isVip;
    public Integer membershipLevel;

}
