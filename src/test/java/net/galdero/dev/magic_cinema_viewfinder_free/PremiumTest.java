package net.galdero.dev.magic_cinema_viewfinder_free;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import inapppurchases.IabStatusData;
import inapppurchases.InAppBillingManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private FullscreenActivity a;

    @Before
    public void setUp() {
        Host.prepare(true);
        a = Host.start().get();
    }

    @After
    public void tearDown() {
        InAppBillingManager.setAnswerForTest(null);
        UserStatus.PRO_STATUS = false;
        UserStatus.adsOff = false;
        UserStatus.premiumType = 0;
        UserStatus.wasIabErrorQuery = false;
    }

    private void query(IabStatusData answer) {
        InAppBillingManager.setAnswerForTest(answer);
        a.onPurchaseRequestFinished();
        Host.settle();
    }

    private int visibility(int id) {
        return a.findViewById(id).getVisibility();
    }

    private int rows(String tag, int listId) {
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
        query(new IabStatusData(true, true, false));
        assertPremium(1);
        assertArrayEquals(new int[]{0, 0, 0}, lists(R.array.premium_boosters, R.array.premium_anamorphic_items, R.array.premium_frame_guide_items));
        assertTrue(len(R.array.premium_boosters) > len(R.array.boosters));
        assertTrue(len(R.array.premium_anamorphic_items) > len(R.array.anamorphic_items));
        assertTrue(len(R.array.premium_frame_guide_items) > len(R.array.frame_guide_items));
        assertEquals(a.getString(R.string.you_own_subscription), aboutStatus());
        assertEquals(1, Application.getLaunchesAfterRewVideosIntroduced());
    }

    @Test
    public void rewardedHourGrantsPremiumUntilItsHourHasPassed() {
        Application.adHelper.onRewarded(null);
        Host.settle();
        assertPremium(2);
        long stamp = Application.getRewardedPremiumTimeStamp();
        assertTrue(stamp > 0);
        assertEquals(a.getString(R.string.premium_as_reward), aboutStatus());

        query(null);
        assertPremium(2);

        Application.setRewardedPremiumTimeStamp(stamp - 61 * 60 * 1000);
        query(null);
        assertFree();
        assertEquals(0, Application.getRewardedPremiumTimeStamp());
        assertTrue(Host.awaitSnackbar(a, R.string.rewarded_premium_time_is_over));
    }

    @Test
    public void queryErrorIsToldInTheAboutDialog() {
        query(new IabStatusData(true, true, false));
        query(new IabStatusData(false, false, true));
        assertTrue(UserStatus.wasIabErrorQuery);
        assertFree();
        Dialog d = Host.menu(a, "about");
        assertEquals(a.getString(R.string.was_error_in_status_query), ((TextView) d.findViewById(R.id.unlock_or_unlocked_text)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.unlock_premium_button).getVisibility());
    }
}
