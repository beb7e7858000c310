/*
 * Wraps the VIP details, created empty so their fields can be set directly.
 */
package com.fenrivel.base.models.users;

public class CurrentUserMembership {

    public CurrentUserMembershipVIP vip = new CurrentUserMembershipVIP();

}
