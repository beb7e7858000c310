/*
 * Copies the user payload sent by the web layer into the shared CurrentUser and into UserPrefs,
 * and tags crash and error reporting with the user's id. The constructor does all the work through
 * processArgs, which reads the api and token, saves the token and passes userData to
 * deserialize_API_2_0. That method parses each section in its own try block, so a section that is
 * missing or malformed is logged and skipped while the others are still applied. A skipped field
 * keeps whatever value it had before. The callback is used here only to report that the top-level
 * arguments failed.
 */
package com.fenrivel.base.models.users;

import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.device.UserPrefs;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.sentry.Sentry;
import io.sentry.event.User;
import io.sentry.event.UserBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentUserBridge {

    private final String TAG = CurrentUserBridge.class.getSimpleName();

    /**
     * The callbackContext() accessor returns this callback.
     */
    private CallbackContext mCallbackContext;
    private UserPrefs userPrefs;

    public CurrentUserBridge(UserPrefs userPrefs, JSONArray args, CallbackContext callbackContext) {
        this.userPrefs = userPrefs;
        this.mCallbackContext = callbackContext;
        this.processArgs(args);
    }

    public CallbackContext callbackContext() {
        return this.mCallbackContext;
    }

    /**
     * Expects args[0] with "api", "token" and "userData". The token is saved before userData is
     * read, so if userData is missing, api and token stay set. A failure here answers the callback's
     * error; a section of userData that fails is only logged.
     */
    private void processArgs(JSONArray data) {
        try {
            // If "api" is present but "token" is not, api is already overwritten while token keeps
            // its old value and nothing is saved to UserPrefs.
            CurrentUser.shared.api = data.getJSONObject(0).getString("api");
            CurrentUser.shared.token = data.getJSONObject(0).getString("token");

            userPrefs.setAuthToken(CurrentUser.shared.token);

            JSONObject userData = data.getJSONObject(0).getJSONObject("userData");
            // deserialize_API_2_0 catches its own exceptions, so a malformed section of userData
            // never reaches the catch below and never answers the callback. When this method
            // succeeds, nothing is sent to the callback.
            this.deserialize_API_2_0(userData);

        } catch (Exception e) {
            Console.log(TAG, "Some or all of the arguments failed to process properly!");
            mCallbackContext.error("Some or all of the arguments failed to process properly!");
        }
    }

    /**
     * Reads the nested userData format section by section. Inside a section, a getter that throws
     * stops that block, so fields already assigned stay assigned and later ones keep their old
     * values. For example, if profile has "id" and "username" but no "isVip", the id and username
     * are saved to UserPrefs, CurrentUser gets the id and username, and isVip, level and the rest
     * stay as they were.
     */
    private void deserialize_API_2_0(JSONObject json) {
        try {
            JSONObject profile = json.getJSONObject("profile");

            CurrentUser.shared.data.profile.id = profile.getString("id");
            Console.log(TAG, "profile id: " + CurrentUser.shared.data.profile.id);

            // If "username" is missing, the user id has already been saved here but the username
            // is not, in either place.
            this.userPrefs.setUserID(profile.getString("id"));
            this.userPrefs.setUserName(profile.getString("username"));

            CurrentUser.shared.data.profile.username = profile.getString("username");
            CurrentUser.shared.data.profile.isVip = profile.getBoolean("isVip");
            CurrentUser.shared.data.profile.level = profile.getInt("level");
            CurrentUser.shared.data.profile.device = profile.getString("device");
            CurrentUser.shared.data.profile.avatar = profile.getString("avatar");
            CurrentUser.shared.data.profile.membershipLevel = profile.getInt("membershipLevel");
            CurrentUser.shared.data.profile.online = profile.getBoolean("online");

            // Crashlytics and Sentry are tagged only once every profile field has parsed, so a
            // profile with any field missing leaves both untouched.
            FirebaseCrashlytics.getInstance().setUserId(CurrentUser.shared.data.profile.id);

            // The Sentry user is built from the values read back from UserPrefs, not from
            // CurrentUser.
            User user = new UserBuilder()
                    .setId(this.userPrefs.getUserID())
                    .setUsername(this.userPrefs.getUserName())
                    .build();
            Sentry.getContext().setUser(user);

        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            CurrentUser.shared.data.createdAt = json.getLong("createdAt");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            // If "chips" is present but "gems" is not, chips is updated and gems keeps its
            // previous value.
            JSONObject wallet = json.getJSONObject("wallet");

            CurrentUser.shared.data.wallet.chips = wallet.getLong("chips");
            CurrentUser.shared.data.wallet.gems = wallet.getLong("gems");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            CurrentUser.shared.data.verified = json.getBoolean("verified");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            CurrentUser.shared.data.affiliateId = json.getString("affiliateId");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            CurrentUser.shared.data.isGlobalFeedMuted = json.getBoolean("isGlobalFeedMuted");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            // The new list is built in full before it is assigned, so one bad entry leaves the
            // previous roles list in place instead of a partial one. In this format each role is
            // an object, so [{"name":"a"}] gives one role named "a".
            JSONArray roles = json.getJSONArray("roles");
            List<CurrentUserRoles> currentUserRoles = new ArrayList<>();

            for (int i = 0; i < roles.length(); i++) {
                JSONObject roleJson = roles.getJSONObject(i);
                CurrentUserRoles role = new CurrentUserRoles();

                role.name = roleJson.getString("name");
                currentUserRoles.add(role);
            }

            CurrentUser.shared.data.roles = currentUserRoles;
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            // isReady and currency are assigned before requirements is read, so a payload without
            // requirements still updates those two.
            JSONObject dailyBonus = json.getJSONObject("dailyBonus");

            CurrentUser.shared.data.dailyBonus.isReady = dailyBonus.getBoolean("isReady");
            CurrentUser.shared.data.dailyBonus.currency = dailyBonus.getLong("currency");

            JSONObject requirements = dailyBonus.getJSONObject("requirements");

            CurrentUser.shared.data.dailyBonus.requirements.timeToNextBonus = requirements.getLong("timeToNextBonus");
            CurrentUser.shared.data.dailyBonus.requirements.playedGame = requirements.getBoolean("playedGame");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            JSONObject stats = json.getJSONObject("stats");

            CurrentUser.shared.data.stats.likes = stats.getLong("likes");
            CurrentUser.shared.data.stats.experience = stats.getLong("experience");
            CurrentUser.shared.data.stats.previousLevelAt = stats.getLong("previousLevelAt");
            CurrentUser.shared.data.stats.nextLevelAt = stats.getLong("nextLevelAt");
            CurrentUser.shared.data.stats.gamesWon = stats.getLong("gamesWon");
            CurrentUser.shared.data.stats.chipsEarned = stats.getLong("chipsEarned");
            CurrentUser.shared.data.stats.elo = stats.getString("elo");
            CurrentUser.shared.data.stats.gamesPlayed = stats.getLong("gamesPlayed");
            CurrentUser.shared.data.stats.playTime = stats.getLong("playTime");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            // Both the membership object and its vip object are required; if either is missing,
            // the whole block is skipped.
            JSONObject membership = json.getJSONObject("membership");
            JSONObject vip = membership.getJSONObject("vip");

            CurrentUser.shared.data.membership.vip.remainingTime = vip.getLong("remainingTime");
            CurrentUser.shared.data.membership.vip.purchasedAt = vip.getLong("purchasedAt");
            CurrentUser.shared.data.membership.vip.activeSubscription = vip.getBoolean("activeSubscription");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            // The user id is stored and logged before sessionId is read, so a missing sessionId
            // leaves the new userId set.
            JSONObject analytics = json.getJSONObject("analytics");

            CurrentUser.shared.data.analytics.userId = analytics.getString("userId");

            Console.log(TAG, "user id: " + CurrentUser.shared.data.analytics.userId);

            CurrentUser.shared.data.analytics.sessionId = analytics.getString("sessionId");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            // Here pushNotifications is a plain boolean, while deserialize_API_1_0 reads it from
            // an object's "isEnabled".
            JSONObject settings = json.getJSONObject("settings");

            CurrentUser.shared.data.settings.lang = settings.getString("lang");
            CurrentUser.shared.data.settings.pushNotifications = settings.getBoolean("pushNotifications");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            CurrentUser.shared.data.notifications = json.getLong("notifications");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            // The JSON key is "unreadedPrivateConversations" but it is stored in
            // unreadPrivateConversations. The two lists are assigned separately, so a bad
            // globalConversations array still leaves the new unread list in place.
            JSONObject chat = json.getJSONObject("chat");

            List<String> unreadedPrivateConversations = new ArrayList<>();
            JSONArray unreadedPrivateConversationsJson = chat.getJSONArray("unreadedPrivateConversations");

            for (int i = 0; i < unreadedPrivateConversationsJson.length(); i++)
                unreadedPrivateConversations.add(unreadedPrivateConversationsJson.getString(i));

            CurrentUser.shared.data.chat.unreadPrivateConversations = unreadedPrivateConversations;

            List<String> globalConversations = new ArrayList<>();
            JSONArray globalConversationsJson = chat.getJSONArray("globalConversations");

            for (int i = 0; i < globalConversationsJson.length(); i++)
                globalConversations.add(globalConversationsJson.getString(i));

            CurrentUser.shared.data.chat.globalConversations = globalConversations;

        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Reads the flat userData format using the same one-try-block-per-section scheme. Profile
     * fields sit at the top level, the avatar comes from "avatarUrl", createdAt comes from
     * "dateCreated", chips comes from wallet "coins", VIP comes from "vipDetails" and the
     * analytics user id comes from "analyticsUserId". This method writes nothing to UserPrefs,
     * Crashlytics or Sentry, and leaves gems, dailyBonus, elo, notifications and chat unchanged.
     */
    private void deserialize_API_1_0(JSONObject json) {
        try {
            CurrentUser.shared.data.profile.id = json.getString("id");
            CurrentUser.shared.data.profile.username = json.getString("username");
            CurrentUser.shared.data.profile.isVip = json.getBoolean("isVip");
            CurrentUser.shared.data.profile.level = json.getInt("level");
            CurrentUser.shared.data.profile.device = json.getString("device");
            CurrentUser.shared.data.profile.avatar = json.getString("avatarUrl");
            CurrentUser.shared.data.profile.membershipLevel = json.getInt("membershipLevel");
            CurrentUser.shared.data.profile.online = json.getBoolean("online");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            CurrentUser.shared.data.createdAt = json.getLong("dateCreated");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            JSONObject wallet = json.getJSONObject("wallet");

            CurrentUser.shared.data.wallet.chips = wallet.getLong("coins");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            CurrentUser.shared.data.verified = json.getBoolean("verified");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            CurrentUser.shared.data.affiliateId = json.getString("affiliateId");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            CurrentUser.shared.data.isGlobalFeedMuted = json.getBoolean("isGlobalFeedMuted");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            JSONArray roles = json.getJSONArray("roles");
            List<CurrentUserRoles> currentUserRoles = new ArrayList<>();

            for (int i = 0; i < roles.length(); i++) {
                // In this format roles are plain strings, so ["a","b"] gives two roles named "a"
                // and "b".
                String roleName = roles.getString(i);
                CurrentUserRoles role = new CurrentUserRoles();

                role.name = roleName;
                currentUserRoles.add(role);
            }

            CurrentUser.shared.data.roles = currentUserRoles;
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            JSONObject stats = json.getJSONObject("stats");

            CurrentUser.shared.data.stats.likes = stats.getLong("likes");
            CurrentUser.shared.data.stats.experience = stats.getLong("experience");
            CurrentUser.shared.data.stats.previousLevelAt = stats.getLong("previousLevelAt");
            CurrentUser.shared.data.stats.nextLevelAt = stats.getLong("nextLevelAt");
            CurrentUser.shared.data.stats.gamesWon = stats.getLong("gamesWon");
            CurrentUser.shared.data.stats.chipsEarned = stats.getLong("chipsEarned");
            CurrentUser.shared.data.stats.gamesPlayed = stats.getLong("gamesPlayed");
            CurrentUser.shared.data.stats.playTime = stats.getLong("playTime");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            JSONObject vipDetails = json.getJSONObject("vipDetails");

            CurrentUser.shared.data.membership.vip.remainingTime = vipDetails.getLong("remainingTime");
            CurrentUser.shared.data.membership.vip.purchasedAt = vipDetails.getLong("purchasedAt");
            CurrentUser.shared.data.membership.vip.activeSubscription = vipDetails.getBoolean("activeSubscription");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            CurrentUser.shared.data.analytics.userId = json.getString("analyticsUserId");
            CurrentUser.shared.data.analytics.sessionId = json.getString("sessionId");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }

        try {
            JSONObject settings = json.getJSONObject("settings");
            CurrentUser.shared.data.settings.lang = settings.getString("lang");

            JSONObject pushNotifications = settings.getJSONObject("pushNotifications");
            CurrentUser.shared.data.settings.pushNotifications = pushNotifications.getBoolean("isEnabled");
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
        }
    }
}
