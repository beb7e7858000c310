// Stand-in for Play Games' leaderboards: the player's scores are kept in the process (one per
// leaderboard); the leaderboards screen is the Play Games app's, opened by its intent.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    public interface LoadPlayerScoreResult extends Result {
        Score getScore();
    }

    public static class Score {
        private final long rawScore;

        Score(long rawScore) {
            this.rawScore = rawScore;
        }

        public long getRawScore() {
            return rawScore;
        }
    }

    private final Map<String, Long> scores = new HashMap<>();

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int collection) {
        Long score = scores.get(leaderboardId);
        return new PendingResult<>(new LoadPlayerScoreResult() {
            @Override
            public Score getScore() {
                return score == null ? null : new Score(score);
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // Any new score replaces the old one here, while Play Games keeps only the player's best,
        // so a worse score leaves the stored one.
        scores.put(leaderboardId, score);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage("com.google.android.play.games");
    }
}
