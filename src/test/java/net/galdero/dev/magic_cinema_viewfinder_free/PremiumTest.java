/*
 * Robolectric tests drive the main activity through the premium states: free, bought, rewarded for
 * an hour, and failed status query. Each test starts a fresh activity, and tearDown clears the
 * injected billing answer and the static UserStatus fields, because statics outlive the activity
 * and would leak into the next test. query injects an IabStatusData answer and then calls
 * onPurchaseRequestFinished, so the activity handles it as the end of a status query. The other
 * helpers read the DOF button visibility, the menu list sizes and the About dialog text that each
 * state should show.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import inapppurchases.IabStatusData;
import java.util.List;
import inapppurchases.InAppBillingManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private FullscreenActivity a;
    private ActivityController<FullscreenActivity> controller;

    @Before
    public void setUp() {
        Host.prepare(true);
        controller = Host.start();
        a = controller.get();
    }

    @After
    public void tearDown() {
        // These are statics read by the next test's activity, so each one goes back to its free
        // value here.
        InAppBillingManager.setAnswerForTest(null);
        UserStatus.PRO_STATUS = false;
        UserStatus.adsOff = false;
        UserStatus.premiumType = 0;
        UserStatus.wasIabErrorQuery = false;
    }

    private void query(IabStatusData answer) {
        // The answer must be set before onPurchaseRequestFinished so that its handling reads it,
        // and settle lets posted work finish before anything is asserted.
        InAppBillingManager.setAnswerForTest(answer);
        a.onPurchaseRequestFinished();
        Host.settle();
    }

    private int visibility(int id) {
        return a.findViewById(id).getVisibility();
    }

    private int rows(String tag, int listId) {
        // The dialog is dismissed before returning so that later helpers and
        // ShadowDialog.getLatestDialog do not see it.
        Dialog d = Host.menu(a, tag);
        int n = ((ListView) d.findViewById(listId)).getAdapter().getCount();
        d.dismiss();
        return n;
    }

    private int len(int arrayId) {
        return a.getResources().getStringArray(arrayId).length;
    }

    /** Counts of the booster, anamorphic and guide lists, less the arrays named. */
    private int[] lists(int boosters, int anamorphics, int guides) {
        // Each entry is rows minus expected length, so 0 means an exact match and 1 means one
        // extra row. The frame-guide rows hold the special effects first, so both arrays are
        // subtracted. The free user gets {1, 1, 1}, and a premium user gets {0, 0, 0} against the
        // premium arrays.
        return new int[]{rows("booster", R.id.boosterSelectView) - len(boosters),
                rows("anamorph", R.id.anamorphicSelectView) - len(anamorphics),
                rows("frame_guide", R.id.frameGuideSelectView) - len(R.array.special_effects_items) - len(guides)};
    }

    private String aboutStatus() {
        Dialog d = Host.menu(a, "about");
        String s = ((TextView) d.findViewById(R.id.unlock_or_unlocked_text)).getText().toString();
        d.dismiss();
        return s;
    }

    private void assertFree() {
        assertFalse(UserStatus.PRO_STATUS);
        assertFalse(UserStatus.adsOff);
        assertEquals(View.VISIBLE, visibility(R.id.DOFtooldButton));
        assertEquals(View.GONE, visibility(R.id.DOFtooldButtonPro));
    }

    /**
     * type is 1 after a purchase answer and 2 after a rewarded hour, as the tests below use it.
     */
    private void assertPremium(int type) {
        assertTrue(UserStatus.PRO_STATUS);
        assertTrue(UserStatus.adsOff);
        assertEquals(type, UserStatus.premiumType);
        assertEquals(View.VISIBLE, visibility(R.id.DOFtooldButtonPro));
        assertEquals(View.INVISIBLE, visibility(R.id.DOFtooldButton));
        assertEquals(View.GONE, visibility(R.id.get_rid_of_ads_textview));
    }

    @Test
    public void freeUserAfterStatusQueryAndPurchaseEndsUnbought() {
        assertFree();
        assertFalse(UserStatus.wasIabErrorQuery);
        assertEquals(0, UserStatus.premiumType);
        assertNotNull(Application.adHelper);
        assertEquals(View.VISIBLE, visibility(R.id.get_rid_of_ads_textview));
        assertEquals(1, Application.getLaunchesAfterRewVideosIntroduced());

        a.findViewById(R.id.get_rid_of_ads_textview).performClick();
        Host.settle();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        Button watch = premium.findViewById(R.id.watch_ad_button);
        assertFalse(watch.isEnabled());
        assertEquals(a.getString(R.string.video_ad_not_available), watch.getText().toString());
        premium.findViewById(R.id.about_premium_proceed_button).performClick();
        Host.settle();
        assertFalse(premium.isShowing());
        assertFree();
        assertEquals(1, Application.getLaunchesAfterRewVideosIntroduced());
        assertArrayEquals(new int[]{1, 1, 1}, lists(R.array.boosters, R.array.anamorphic_items, R.array.frame_guide_items));
        assertEquals(a.getString(R.string.about_may_unlock_text), aboutStatus());

        a.findViewById(R.id.DOFtooldButton).performClick();
        Host.settle();
        Dialog dof = ShadowDialog.getLatestDialog();
        assertTrue(dof.isShowing());
        assertNotNull(dof.findViewById(R.id.dof_container));
        dof.dismiss();
        Host.settle();
    }

    @Test
    public void purchasedAnswerTurnsPremiumOn() {
        // The tests treat the true, true, false answer as a purchase, which yields premium type 1.
        query(new IabStatusData(true, true, false));
        assertPremium(1);
        assertArrayEquals(new int[]{0, 0, 0}, lists(R.array.premium_boosters, R.array.premium_anamorphic_items, R.array.premium_frame_guide_items));
        // Without these three checks, {0, 0, 0} above would not show that the premium lists
        // replaced the free ones.
        assertTrue(len(R.array.premium_boosters) > len(R.array.boosters));
        assertTrue(len(R.array.premium_anamorphic_items) > len(R.array.anamorphic_items));
        assertTrue(len(R.array.premium_frame_guide_items) > len(R.array.frame_guide_items));
        assertEquals(a.getString(R.string.you_own_subscription), aboutStatus());
        assertEquals(1, Application.getLaunchesAfterRewVideosIntroduced());
    }

    private void rewardedHour() {
        // Calling onRewarded stands in for a finished rewarded ad.
        Application.adHelper.onRewarded(null);
        Host.settle();
        assertPremium(2);
    }

    private void endOfTheHour() {
        // Moves the reward stamp back 61 × 60 × 1000 = 3,660,000 ms, one minute past the hour, so
        // the next query finds it expired, clears the stamp to 0 and shows the time-is-over
        // snackbar.
        Application.setRewardedPremiumTimeStamp(Application.getRewardedPremiumTimeStamp() - 61 * 60 * 1000);
        query(null);
        assertFree();
        assertEquals(0, Application.getRewardedPremiumTimeStamp());
        assertTrue(Host.awaitSnackbar(a, R.string.rewarded_premium_time_is_over));
    }

    @Test
    public void rewardedHourGrantsPremiumUntilItsHourHasPassed() {
        rewardedHour();
        assertTrue(Application.getRewardedPremiumTimeStamp() > 0);
        assertEquals(a.getString(R.string.premium_as_reward), aboutStatus());
        // A query with a null answer inside the hour keeps premium type 2.
        query(null);
        assertPremium(2);
        Host.menu(a, "booster");
        // The index is looked up by coefficient instead of hard-coded, so the test does not rely
        // on the array order, and the name at that index is what booster_text must show.
        int premiumBooster = List.of(a.getResources().getStringArray(R.array.premium_boosters_coeff)).indexOf("0.58");
        Host.clickRow(Host.list(R.id.boosterSelectView), premiumBooster); // a premium-only booster
        assertEquals(0.58, FullscreenActivity.mOverlay.getBoosterCoeff(), 1e-6);
        String premiumBoosterName = a.getResources().getStringArray(R.array.premium_boosters)[premiumBooster];
        assertEquals(premiumBoosterName, Host.text(a, R.id.booster_text));

        // When the hour ends, a premium-only booster must fall back to coefficient 1.0 with its
        // label hidden.
        endOfTheHour();
        assertEquals(1.0, FullscreenActivity.mOverlay.getBoosterCoeff(), 0);
        assertEquals(View.GONE, visibility(R.id.booster_text));
        assertNotEquals(premiumBoosterName, Host.text(a, R.id.booster_text));
    }

    /** Booster, anamorphic badge, frame guide and view angle as the main screen shows them. */
    private List<String> choices() {
        return List.of(Host.text(a, R.id.booster_text), Host.text(a, R.id.anamorphIndex),
                Host.text(a, R.id.aspectRatioIndex), Host.text(a, R.id.viewAngle));
    }

    @Test
    public void freeChoicesKeepTheirValuesWhenPremiumStarts() {
        Host.menu(a, "booster");
        Host.clickRow(Host.list(R.id.boosterSelectView), 1);
        Host.menu(a, "anamorph");
        Host.clickRow(Host.list(R.id.anamorphicSelectView), 2);
        a.findViewById(R.id.frame_guide_group).performClick();
        Host.settle();
        // Frame-guide rows start with the special-effects items, so this offset picks the fourth
        // guide, whose badge is "2.39".
        Host.clickRow(Host.list(R.id.frameGuideSelectView), len(R.array.special_effects_items) + 3);
        List<String> free = choices();
        // Only the first three texts have known literals, and the view angle is only checked for
        // being unchanged.
        assertEquals(List.of("Speed booster 0.71x", "2.0X", "2.39"), free.subList(0, 3));
        rewardedHour();
        assertEquals(free, choices());
    }

    @Test
    public void extendAfterARestartInTheRewardedHourOpensThePremiumWindow() {
        rewardedHour();
        controller.pause().stop().destroy();
        controller = Host.start(); // same process, still in the hour: the new ad helper is built while premium
        a = controller.get();
        endOfTheHour();
        // Finds every snackbar text in the window and clicks the action of the time-is-over one,
        // which should open the premium window even though the ad helper was built during premium.
        for (View text : Host.views(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text)) {
            if (((TextView) text).getText().toString().equals(a.getString(R.string.rewarded_premium_time_is_over))) {
                ((View) text.getParent()).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
            }
        }
        Host.settle();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        assertEquals(a.getString(R.string.video_ad_not_available),
                ((Button) premium.findViewById(R.id.watch_ad_button)).getText().toString());
    }

    @Test
    public void queryErrorIsToldInTheAboutDialog() {
        // A purchase first, then the error answer, so the test shows that an error drops an
        // existing premium state as well as setting wasIabErrorQuery.
        query(new IabStatusData(true, true, false));
        query(new IabStatusData(false, false, true));
        assertTrue(UserStatus.wasIabErrorQuery);
        assertFree();
        Dialog d = Host.menu(a, "about");
        assertEquals(a.getString(R.string.was_error_in_status_query), ((TextView) d.findViewById(R.id.unlock_or_unlocked_text)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.unlock_premium_button).getVisibility());
    }
}
