// Stand-in for Play Games services (v1): the Games API for GoogleApiClient, the leaderboards and the
// achievements.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Api<Void> API = new Api<>("Games.API");
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
}
