/*
 * Holds the daily bonus section; its boxed fields stay null until a payload sets them.
 */
package com.fenrivel.base.models.users;

public class CurrentUserDailyBonus {

    public Boolean isReady;
    public Long currency;
    public CurrentUserDailyBonusRequirements requirements = new CurrentUserDailyBonusRequirements();

}
