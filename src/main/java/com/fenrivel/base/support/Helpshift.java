/*
 * Connects the Helpshift support SDK to the app's current user and relays selected SDK events to
 * an IHelpshift listener. login identifies the user by profile id and name and sets the SDK
 * language. The FAQ and conversation screens open with custom metadata built from
 * CurrentUser.shared.data. The FAQ screen also reads a reset date from UserPrefs and hides the
 * contact option until that date passes. All user fields are read from the shared current user at
 * call time, so that data must be loaded first.
 */
package com.fenrivel.base.support;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.fenrivel.base.models.users.CurrentUser;
import com.fenrivel.base.models.users.CurrentUserData;
import com.fenrivel.base.models.users.CurrentUserRoles;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.device.UserPrefs;
import com.google.firebase.iid.FirebaseInstanceId;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Helpshift implements Support.Delegate {

    private final String TAG = "Helpshift";

    /**
     * Receives the session-start, conversation-end and unread-count events; the other delegate
     * events are ignored.
     */
    private IHelpshift iHelpshift;

    public Helpshift(IHelpshift iHelpshift) {

        // Registers this object as the SDK delegate, which is how the overrides below get called.
        Support.setDelegate(this);
        this.iHelpshift = iHelpshift;
    }

    /**
     * Logs in currently logged in user
     */
    public void login() {

        // No email is given, so the user is keyed only by profile id, with the username as display
        // name.
        Core.login(
            new HelpshiftUser.Builder(
                CurrentUser.shared.data.profile.id,
                null
            ).setName(CurrentUser.shared.data.profile.username).build()
        );

        // The language comes from the user's settings, so this dereferences CurrentUser data that
        // must already be loaded.
        Core.setSDKLanguage(CurrentUser.shared.data.settings.lang);
    }

    /**
     * Logs out user
     */
    public void logout() {

        Core.logout();
    }

    /**
     * Show faqs
     */
    public void showFAQs(Activity activity) {

        // Shared prefs for conversation reset date
        UserPrefs userPrefs = new UserPrefs(activity.getApplicationContext());

        // Config
        ApiConfig.Builder config = new ApiConfig.Builder()
            .setCustomMetadata(generateMetadata(activity));

        // Check for conversation reset
        Date resetDate = new Date(userPrefs.getConversationDateReset());
        // Contact Us stays hidden while the stored reset time is later than now. For example, a
        // reset set one hour ahead disables it for that hour, while a stored time at or before now
        // leaves the SDK default.
        Date currentDate = new Date(System.currentTimeMillis());

        // Disable contact until reset date
        if (resetDate.after(currentDate)) {

            config.setEnableContactUs(Support.EnableContactUs.NEVER);
        }

        Support.showFAQs(activity, config.build());
    }

    /**
     * Show conversation
     */
    public void showConversation(Activity activity) {

        // Sends the same metadata as the FAQ screen but applies no reset-date check, so contact is
        // not restricted here.
        ApiConfig config = new ApiConfig.Builder()
            .setCustomMetadata(generateMetadata(activity))
            .build();

        Support.showConversation(activity, config);
    }

    /**
     * Reports unread messages count to the listener
     */
    public void getUnreadMessagesCount() {

        // Reads the count synchronously from the SDK and hands it to the same listener method the
        // SDK delegate uses.
        iHelpshift.didReceiveNotification(Support.getNotificationCount());
    }

    /**
     * Builds metadata from current user data
     */
    private Metadata generateMetadata(Activity activity) {

        // Map
        HashMap<String, Object> map = new HashMap<>();
        CurrentUserData user = CurrentUser.shared.data;

        // One try covers every entry. If a field throws, for example on a null wallet, the keys
        // after it are skipped, but those already put are still sent.
        try {

            // Device
            map.put("device_applicationVersion", new UserPrefs(activity.getApplicationContext()).getAppVersion());
            map.put("device_firebase_pushToken", FirebaseInstanceId.getInstance().getToken());
            // Profile
            map.put("user_profile_id", user.profile.id);
            map.put("user_profile_username", user.profile.username);
            map.put("user_profile_isVip", user.profile.isVip);
            map.put("user_profile_level", user.profile.level);
            map.put("user_profile_device", user.profile.device);
            map.put("user_profile_membershipLevel", user.profile.membershipLevel);
            map.put("user_profile_online", user.profile.online);
            // User
            map.put("user_createdAt", user.createdAt);
            map.put("user_wallet_chips", user.wallet.chips);
            map.put("user_wallet_gems", user.wallet.gems);
            map.put("user_verified", user.verified);
            map.put("user_affiliateId", user.affiliateId);
            map.put("user_isGlobalFeedMuted", user.isGlobalFeedMuted);
            List<String> userRoles = new ArrayList<>();
            // Role names are joined with commas, so roles named admin and tester become
            // "admin,tester", and no roles give an empty string.
            for (CurrentUserRoles userRole : user.roles) {
                userRoles.add(userRole.name);
            }
            map.put("user_roles", TextUtils.join(",", userRoles));
            map.put("user_dailyBonus_isReady", user.dailyBonus.isReady);
            map.put("user_dailyBonus_currency", user.dailyBonus.currency);
            map.put("user_dailyBonus_requirements_timeToNextBonus", user.dailyBonus.requirements.timeToNextBonus);
            map.put("user_dailyBonus_requirements_playedGame", user.dailyBonus.requirements.playedGame);
            // Stats
            map.put("user_stats_likes", user.stats.likes);
            map.put("user_stats_experience", user.stats.experience);
            map.put("user_stats_previousLevelAt", user.stats.previousLevelAt);
            map.put("user_stats_nextLevelAt", user.stats.nextLevelAt);
            map.put("user_stats_gamesWon", user.stats.gamesWon);
            map.put("user_stats_chipsEarned", user.stats.chipsEarned);
            map.put("user_stats_elo", user.stats.elo);
            map.put("user_stats_gamesPlayed", user.stats.gamesPlayed);
            map.put("user_stats_playTime", user.stats.playTime);
            // Membership
            map.put("user_membership_vip_remainingTime", user.membership.vip.remainingTime);
            map.put("user_membership_vip_purchasedAt", user.membership.vip.purchasedAt);
            map.put("user_membership_vip_activeSubscription", user.membership.vip.activeSubscription);
            // Analytics
            map.put("user_analytics_userId", user.analytics.userId);
            map.put("user_analytics_sessionId", user.analytics.sessionId);
            // Settings
            map.put("user_settings_lang", user.settings.lang);
            map.put("user_settings_pushNotifications", user.settings.pushNotifications);
            // Notifications
            map.put("user_notifications", user.notifications);
            // Chat
            map.put("user_chat_unreadPrivateConversations", TextUtils.join(",", user.chat.unreadPrivateConversations));
            map.put("user_chat_globalConversations", TextUtils.join(",", user.chat.globalConversations));
        }
        catch (Exception e) {

            Console.log(TAG, e.getLocalizedMessage());
        }

        // The map is passed on as built and may be partial when the try above stopped early.
        return new Metadata(map, null);
    }

    // HS Delegates

    @Override
    public void sessionBegan() {

        // Forwarded to the listener; sessionEnded and the other empty overrides drop their events.
        iHelpshift.sessionBegan();
    }

    @Override
    public void sessionEnded() {}

    @Override
    public void conversationEnded() {

        iHelpshift.conversationEnded();
    }

    @Override
    public void newConversationStarted(String message) {}

    @Override
    public void userRepliedToConversation(String message) {}

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {}

    @Override
    public void didReceiveNotification(int messageCount) {

        // Unread counts pushed by the SDK reach the listener through the same method that
        // getUnreadMessagesCount uses.
        iHelpshift.didReceiveNotification(messageCount);
    }

    @Override
    public void authenticationFailed(HelpshiftUser helpshiftUser, AuthenticationFailureReason authenticationFailureReason) {}

    @Override
    public void displayAttachmentFile(Uri file) {}

    @Override
    public void displayAttachmentFile(File file) {}

    @Override
    public void userClickOnAction(ActionType actionType, String message) {}
}
