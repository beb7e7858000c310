/*
 * Groups every section of the signed-in user's data. Nested sections start as empty objects, so
 * CurrentUserBridge can assign their fields directly. Boxed scalar fields stay null until a
 * payload supplies them.
 */
package com.fenrivel.base.models.users;

import java.util.ArrayList;
import java.util.List;

public class CurrentUserData {

    public CurrentUserProfile profile = new CurrentUserProfile();
    public CurrentUserWallet wallet = new CurrentUserWallet();
    public Long createdAt;
    public Boolean verified;
    public String affiliateId;
    public Boolean isGlobalFeedMuted;
    /**
     * When roles are parsed, this list is replaced as a whole and never appended to.
     */
    public List<CurrentUserRoles> roles = new ArrayList<>();
    public CurrentUserDailyBonus dailyBonus = new CurrentUserDailyBonus();
    public CurrentUserStats stats = new CurrentUserStats();
    public CurrentUserMembership membership = new CurrentUserMembership();
    public CurrentUserAnalytics analytics = new CurrentUserAnalytics();
    public CurrentUserSettings settings = new CurrentUserSettings();
    public Long notifications;
    public CurrentUserChat chat = new CurrentUserChat();

}
