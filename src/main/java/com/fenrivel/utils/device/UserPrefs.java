/*
 * Typed getters and setters over one SharedPreferences file. Forwarded values take AppSettings'
 * defaults, so AppSettings.init must have run first. The other keys are read here with their own
 * defaults, and every write goes through apply. Client configuration states round-trip as a JSON
 * array of {id, state, url} objects.
 */
package com.fenrivel.utils.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrivel.base.models.configurations.ClientConfigurationState;
import com.fenrivel.base.models.configurations.ClientConfigurationStateValue;
import com.fenrivel.utils.helpers.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The older screens' view of the app's persisted settings: the server and web UI addresses and the
 * bundle version are AppSettings' own; the rest lives in the same store.
 */
public class UserPrefs {

    private final SharedPreferences preferences;
    private final Context context;

    public UserPrefs(Context context) {
        this.context = context;
        // The same file name and mode give the process's single SharedPreferences instance for
        // that file, so a write made here or through AppSettings is seen by the other at once.
        this.preferences = context.getSharedPreferences(AppSettings.STORE, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values immediately and writes to disk in the background.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns the stored API address, or AppSettings' API_URL default when none was stored.
     */
    public String getApiURL() {
        return AppSettings.INSTANCE.getApi();
    }

    public void setApiURL(String url) {
        AppSettings.INSTANCE.setApi(url);
    }

    public String getSocketURL() {
        return AppSettings.INSTANCE.getSocket();
    }

    public void setSocketURL(String url) {
        AppSettings.INSTANCE.setSocket(url);
    }

    public String getTargetURL() {
        return AppSettings.INSTANCE.getUrl();
    }

    public void setTargetURL(String url) {
        AppSettings.INSTANCE.setUrl(url);
    }

    public void setPort(int port) {
        preferences.edit().putInt("port", port).apply();
    }

    /** The app_version that remote config last reported. */
    public String getAppVersion() {
        // Returns "" rather than null while no version has been stored.
        return preferences.getString("appVersion", "");
    }

    public void setAppVersion(String version) {
        put("appVersion", version);
    }

    /** The version whose web bundle is extracted. */
    public String getAppCurrentVersion() {
        // AppSettings gives null when no bundle version was stored; callers here get "" instead.
        String version = AppSettings.INSTANCE.getBundleVersion();
        return version == null ? "" : version;
    }

    public void setAppCurrentVersion(String version) {
        AppSettings.INSTANCE.setBundleVersion(version);
    }

    public String getAuthToken() {
        return preferences.getString("authToken", "");
    }

    public void setAuthToken(String token) {
        put("authToken", token);
    }

    /** The player's id, the one AppSettings.getUserId reads. */
    public String getUserID() {
        // Returns null, not "", when no id was stored, the same key and default that
        // AppSettings.getUserId reads.
        return preferences.getString("userId", null);
    }

    public void setUserID(String id) {
        put("userId", id);
    }

    public String getUserName() {
        return preferences.getString("userName", null);
    }

    public void setUserName(String name) {
        put("userName", name);
    }

    /** True until the first user has been handled. */
    public boolean getFirstTimeLaunch() {
        // Defaults to true, so a fresh install or cleared data counts as a first launch until
        // false is stored.
        return preferences.getBoolean("firstTimeLaunch", true);
    }

    public void setFirstTimeLaunch(boolean firstTimeLaunch) {
        preferences.edit().putBoolean("firstTimeLaunch", firstTimeLaunch).apply();
    }

    /** Until when (ms) support's Contact Us stays off; 0 when no reset date was stored. */
    public long getConversationDateReset() {
        // getLong throws ClassCastException if the key was stored with another type.
        return preferences.getLong("conversationDateReset", 0);
    }

    /** The Google account's id of the last Google sign-in; "" when none. */
    public String getGoogleUserId() {
        return preferences.getString("googleUserId", "");
    }

    public void setGoogleUserId(String id) {
        put("googleUserId", id);
    }

    /** The states that setLocalClientConfigurationState stored; null when none were. */
    public List<ClientConfigurationState> getLocalClientConfigurationState() throws JSONException {
        // A missing key gives null, which stays distinct from a saved empty list: saving an empty
        // list stores "[]", and that reads back as an empty list.
        String stored = preferences.getString("localClientConfigurationState", null);
        if (stored == null) {
            return null;
        }
        // Parsing is strict: malformed text, a non-object element, or a missing id, state or url
        // throws JSONException to the caller instead of skipping that entry.
        JSONArray array = new JSONArray(stored);
        List<ClientConfigurationState> states = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject state = array.getJSONObject(i);
            // valueOf needs the exact constant name that the setter stored through name(). Any
            // other name throws IllegalArgumentException, which the throws clause does not
            // declare.
            states.add(new ClientConfigurationState(state.getString("id"), ClientConfigurationStateValue.valueOf(state.getString("state")), state.getString("url")));
        }
        return states;
    }

    public void setLocalClientConfigurationState(List<ClientConfigurationState> states) {
        JSONArray array = new JSONArray();
        try {
            for (ClientConfigurationState state : states) {
                // JSONObject.put removes the key when the value is null, so a state with a null id
                // or url is saved without that key and the getter then fails on getString.
                array.put(new JSONObject().put("id", state.getId()).put("state", state.getState().name()).put("url", state.getUrl()));
            }
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked, and because the write comes after the
            // loop, a failure stores nothing.
            throw new IllegalStateException(e);
        }
        put("localClientConfigurationState", array.toString());
    }
}
