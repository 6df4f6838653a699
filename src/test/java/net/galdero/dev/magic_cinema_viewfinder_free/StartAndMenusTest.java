/*
 * Robolectric tests cover the first start with permissions granted, the promo on the fourth
 * launch, every row of the main menu, the intro shown only on the first launch, the rate prompt
 * when the frame count reaches ten, and back twice to exit. openMenuRow opens the menu from the
 * logo, picks a row and returns the window it opened. tearDown resets the static long-click
 * preference flag that one test turns on.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import android.preference.PreferenceManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndMenusTest {
    private FullscreenActivity a;

    @Before
    public void setUp() {
        Host.prepare(true);
    }

    @After
    public void tearDown() {
        Global.global_pref_package_manager_longclick_on = false;
    }

    private Dialog openMenuRow(int row) {
        a.findViewById(R.id.logo).performClick();
        Host.settle();
        Dialog menu = ShadowDialog.getLatestDialog();
        Host.clickRow(menu.findViewById(R.id.common_list_lv), row);
        assertFalse(menu.isShowing());
        // If the latest dialog is still the closed menu, the row opened no dialog (it started an
        // activity), and null is returned.
        return ShadowDialog.getLatestDialog() == menu ? null : ShadowDialog.getLatestDialog();
    }

    @Test
    public void startsToMainScreenWithPermissionsGranted() {
        a = Host.start().get();
        assertNotNull(a.findViewById(R.id.total_view));
        assertTrue(((TextView) a.findViewById(R.id.cameraName)).getText().length() > 0);
        // The default focal length text contains "35".
        assertTrue(((TextView) a.findViewById(R.id.text)).getText().toString().contains("35"));
        assertTrue(((TextView) a.findViewById(R.id.viewAngle)).getText().length() > 0);
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertFalse(a.global_critical_permissions_failure);
    }

    @Test
    public void promoShowsOnTheFourthLaunch() {
        for (int launch = 1; launch <= 4; launch++) {
            // Only dialogs shown since this start are checked, so a promo from an earlier launch
            // cannot count. Exactly the fourth launch must show the dialog with rsb_icon_big.
            int shown = ShadowDialog.getShownDialogs().size();
            ActivityController<FullscreenActivity> c = Host.start();
            boolean promo = ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()).stream()
                    .anyMatch(d -> d.findViewById(R.id.rsb_icon_big) != null);
            assertEquals("launch " + launch, launch == 4, promo);
            c.pause().stop().destroy();
        }
    }

    @Test
    public void eachMainMenuRowOpensItsWindow() {
        a = Host.start().get();
        // Rows 0 to 4 open these lists in order. Row 5 starts the settings screen, 6 opens the
        // view-angle editor, 7 opens About and 8 starts OtherApps.
        int[] lists = {R.id.camSelectView, R.id.boosterSelectView, R.id.anamorphicSelectView,
                R.id.frameGuideSelectView, R.id.lutSelectView};
        for (int i = 0; i < lists.length; i++) assertNotNull("row " + i, openMenuRow(i).findViewById(lists[i]));
        shadowOf(a).clearNextStartedActivities();
        openMenuRow(5);
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertNotNull(openMenuRow(6).findViewById(R.id.vAngle_et));
        Dialog about = openMenuRow(7);
        TextView tech = about.findViewById(R.id.tech_info);
        // A long click on the developer line reveals the hidden tech info.
        about.findViewById(R.id.developed_by).performLongClick();
        assertEquals(View.VISIBLE, tech.getVisibility());
        assertTrue(tech.getText().toString().startsWith("preview view ="));
        openMenuRow(8);
        assertEquals(OtherApps.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("package_manager_long_click_on", true).commit();
        // updatePerSettings rereads the preference, so row 5 becomes the set list and OtherApps
        // moves to row 9.
        a.updatePerSettings();
        assertNotNull(openMenuRow(5).findViewById(R.id.set_list_lv));
        openMenuRow(9);
        assertEquals(OtherApps.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introOnFirstLaunchOnlyAndEndButtonClosesIt() {
        ActivityController<FullscreenActivity> c = Host.start();
        // Only the first start launches IntroductionActivity. It has four pages, and the end
        // button on the last page finishes it.
        Intent intro = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        IntroductionActivity ia = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
        androidx.viewpager.widget.ViewPager pager = ia.findViewById(R.id.introPager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        Host.settle();
        ia.findViewById(R.id.endIntroButton).performClick();
        assertTrue(ia.isFinishing());

        c.pause().stop().destroy();
        FullscreenActivity second = Host.start().get();
        Intent next;
        // Drains every activity the second start launched to make sure none is the intro.
        while ((next = shadowOf(second).getNextStartedActivity()) != null) {
            assertFalse(IntroductionActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void ratePromptWhenFrameCountReachesTenAndReviewIsDue() {
        a = Host.start().get();
        // The prompt must be absent before each of the nine drags, and the ninth brings frameCount
        // to 10, when the "rate" fragment appears.
        for (int move = 1; move <= 9; move++) {
            assertNull(a.getSupportFragmentManager().findFragmentByTag("rate"));
            Host.drag(a.mCaldeRix, 60);
        }
        assertEquals(10, a.frameCount);
        DialogFragment rate = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("rate");
        assertTrue(rate instanceof RateTheAppFragment);
        assertTrue(rate.getDialog().isShowing());
        assertTrue(Host.shows(rate.getDialog().getWindow().getDecorView(), a.getString(R.string.rateUsHeader)));
    }

    private static void setBackStamp(long t) throws Exception {
        // Writes the private static stamp of the last back press by reflection, so the test can
        // place that press at a chosen time.
        java.lang.reflect.Field f = FullscreenActivity.class.getDeclaredField("backPressed_timestamp");
        f.setAccessible(true);
        f.setLong(null, t);
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() throws Exception {
        a = Host.start().get();
        // With stamp 0 the first press only shows the snackbar. A press 2100 ms after the stamp is
        // outside two seconds and does not finish, and one at 1900 ms does.
        setBackStamp(0);
        a.onBackPressed();
        Host.settle();
        assertFalse(a.isFinishing());
        assertTrue(Host.snackbarTexts(a).contains(a.getString(R.string.press_back_text)));
        setBackStamp(System.currentTimeMillis() - 2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        setBackStamp(System.currentTimeMillis() - 1900);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
