/*
 * Holds the daily bonus requirements; both values are null until parsed.
 */
package com.fenrivel.base.models.users;

public class CurrentUserDailyBonusRequirements {

    public Long timeToNextBonus;
    public Boolean playedGame;

}
