/*
 * Holds the VIP membership fields; each stays null until a payload sets it.
 */
package com.fenrivel.base.models.users;

public class CurrentUserMembershipVIP {

    public Long remainingTime;
    public Long purchasedAt;
    public Boolean activeSubscription;

}
