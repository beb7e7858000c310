/*
 * Plain data holder of counters: elo is kept as a String and the other counts as nullable Longs.
 */
package com.fenrivel.base.models.users;

public class CurrentUserStats {

    public String elo;
    public Long gamesPlayed;
    public Long gamesWon;
    public Long playTime;
    public Long chipsEarned;
    public Long likes;
    public Long experience;
    public Long nextLevelAt;
    public Long previousLevelAt;

}
