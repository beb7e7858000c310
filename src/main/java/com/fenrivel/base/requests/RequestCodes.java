/*
 * Distinct int codes grouped by thousands: 1xxx for the store, 2xxx for the GP and GPGS ones, and
 * 3xxx for invite.
 */
package com.fenrivel.base.requests;

public class RequestCodes {

    public static final int STORE_PURCHASE = 1001;
    public static final int GP_SIGN_IN = 2001;
    public static final int GPGS_CONNECTION_RESOLUTION = 2002;
    public static final int GPGS_LEADERBOARD = 2003;
    public static final int GPGS_ACHIEVEMENTS = 2004;
    public static final int INVITE = 3001;

}
