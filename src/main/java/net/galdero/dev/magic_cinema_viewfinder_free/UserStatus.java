package net.galdero.dev.magic_cinema_viewfinder_free;

/**
 * The user's premium status as the billing query and the rewarded hour leave it. Everything is
 * off at start; premiumType 1 is a purchase, 2 a reward, 3 the universal build.
 */
public class UserStatus {
    /**
     * These are static fields, so they hold for the whole process and fall back to these values
     * only when it restarts.
     */
    public static boolean PRO_STATUS = false;
    public static boolean adsOff = false;
    public static boolean universalVersion = false;
    public static int premiumType = 0;
    public static boolean wasIabErrorQuery = false;
    public static boolean wasIabErrorInit = false;
}
