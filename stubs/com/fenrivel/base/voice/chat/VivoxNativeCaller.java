// Stand-in for the app's native Vivox caller (the Vivox voice service's SDK in a native library):
// the members the app calls. No network: one channel is kept in this process (joined,
// participants, mic and sound), and every call answers, as the SDK does, through VivoxModule's
// callbacks on the main thread (status 0). A test may read the state below.
package com.fenrivel.base.voice.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VivoxNativeCaller {
    public static volatile String channel;
    public static final Set<String> participants = ConcurrentHashMap.newKeySet();
    public static volatile boolean micEnabled = true;
    public static volatile boolean soundEnabled = true;
    private static volatile String domain = "";

    private static void answer(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public void initSDK(String apiKey, String issuer, String domain, String connector, String sessionGroupHandle) {
        VivoxNativeCaller.domain = domain;
        answer(() -> VivoxModule.onCallback("didInitialize", 0, ""));
    }

    public void connect() {
        answer(() -> VivoxModule.onCallback("didConnect", 0, ""));
    }

    public void disconnect() {
        answer(() -> VivoxModule.onCallback("didDisconnect", 0, ""));
    }

    public void login(String accountName, String loginToken) {
        answer(() -> VivoxModule.onCallback("didLogin", 0, ""));
    }

    public void logout(String accountName) {
        answer(() -> VivoxModule.onCallback("didLogout", 0, ""));
    }

    public void join(String accountName, String channelName, String channelUri, String joinToken) {
        channel = channelName;
        String user = "sip:" + accountName + "@" + domain;
        participants.add(user);
        answer(() -> {
            VivoxModule.onCallback("didJoin", 0, "");
            VivoxModule.onParticipantAdded(user);
        });
    }

    public void leave(String channelName) {
        channel = null;
        participants.clear();
        answer(() -> VivoxModule.onCallback("didLeft", 0, ""));
    }

    public void kick(String participantId, String accountName, String channelUri, String kickToken) {
        participants.remove(participantId);
        answer(() -> VivoxModule.onParticipantRemoved(participantId, "kicked"));
    }

    public void mute(String participantId, String accountName, String channelName, String channelUri, String muteToken, boolean mute, boolean isModerator) {
        answer(() -> {
            VivoxModule.onCallback("onUserMuteForMe", 0, "");
            if (mute) {
                VivoxModule.onParticipantMuted(participantId, "muted");
            } else {
                VivoxModule.onParticipantUnmuted(participantId);
            }
        });
    }

    public void toggleMute(String accountName, boolean enabled) {
        micEnabled = enabled;
        answer(() -> VivoxModule.onToggle("onMicToggled", 0, "", enabled));
    }

    public void toggleSound(String accountName, boolean enabled) {
        soundEnabled = enabled;
        answer(() -> VivoxModule.onToggle("onSoundToggled", 0, "", enabled));
    }

    public void startPolling() {
    }

    public void uninitialize() {
    }

    public String getErrorCodeDescription(int errorCode) {
        return String.valueOf(errorCode);
    }

    public String getDebugLoginToken(String fromUri) {
        return null;
    }

    public String getDebugJoinToken(String fromUri, String channelUri) {
        return null;
    }

    public String getDebugJoinMutedToken(String fromUri, String channelUri) {
        return null;
    }

    public String getDebugMuteToken(String fromUri, String channelUri, String participantId) {
        return null;
    }
}
