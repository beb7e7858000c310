// Stand-in for Play Games' achievements: unlocked ids are kept in the process; the achievements
// screen is the Play Games app's, opened by its intent.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public class Achievements {
    private final Set<String> unlocked = new HashSet<>();

    public void unlock(GoogleApiClient client, String id) {
        unlocked.add(id);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.play.games");
    }
}
