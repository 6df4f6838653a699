package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application object: the application context, the ad helper once the main screen made it,
 * debug strings, and the counters and time stamp kept in SharedPreferences.
 */
public class Application extends android.app.Application {
    public static Context mApplicationContext;
    public static AdHelper adHelper;
    public static String captureDebugString;
    public static String overlayDebugString;

    private static final String PREFS_NAME = "APPLICATION_PREFS";
    private static final String KEY_NEEDS_REVIEW = "needs_to_send_review";
    private static final String KEY_LAUNCHES = "launches_after_rew_videos_introduced";
    private static final String KEY_REWARD_STAMP = "rewarded_premium_time_stamp";

    @Override
    public void onCreate() {
        super.onCreate();
        // prefs() and every static helper below need this set first; before onCreate they throw on
        // the null context.
        mApplicationContext = getApplicationContext();
    }

    private static SharedPreferences prefs() {
        // All keys live in one private file, APPLICATION_PREFS.
        return mApplicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True until the user has followed the rate prompt's link (setReviewSent). */
    public static boolean getNeedsToSendReview() {
        return prefs().getBoolean(KEY_NEEDS_REVIEW, true);
    }

    public static void setReviewSent() {
        prefs().edit().putBoolean(KEY_NEEDS_REVIEW, false).apply();
    }

    public static void incrementLaunchesAfterRewVideosIntroduced() {
        // Reads the stored count and writes it back one higher, so the first call stores 1.
        prefs().edit().putInt(KEY_LAUNCHES, getLaunchesAfterRewVideosIntroduced() + 1).apply();
    }

    public static int getLaunchesAfterRewVideosIntroduced() {
        return prefs().getInt(KEY_LAUNCHES, 0);
    }

    /** When the rewarded premium hour began (System.currentTimeMillis()); 0 when there is none. */
    public static long getRewardedPremiumTimeStamp() {
        // 0 is the default when nothing was stored.
        return prefs().getLong(KEY_REWARD_STAMP, 0L);
    }

    public static void setRewardedPremiumTimeStamp(long timeStamp) {
        prefs().edit().putLong(KEY_REWARD_STAMP, timeStamp).apply();
    }
}
