/*
 * Robolectric tests cover named settings sets and the settings screen. Sets are opened by a long
 * click on the logo after the package_manager_long_click_on preference is turned on. Row 0 of the
 * set list is the entry that saves a new set, and saved sets follow it: two saves give three rows,
 * and an unreadable sets file leaves one. A set must restore the camera, booster, LUT, focal
 * length and flash mode, keep them across restarts in its support file, and survive a corrupt
 * file. tearDown puts back the static Global and LUTManager values that the tests change.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static net.galdero.dev.magic_cinema_viewfinder_free.Host.clickRow;
import static net.galdero.dev.magic_cinema_viewfinder_free.Host.drag;
import static net.galdero.dev.magic_cinema_viewfinder_free.Host.list;
import static net.galdero.dev.magic_cinema_viewfinder_free.Host.menu;
import static net.galdero.dev.magic_cinema_viewfinder_free.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsSetsTest {

    @Before
    public void setUp() {
        Host.prepare(true);
    }

    @After
    public void tearDown() {
        Global.keep_guides_bright = true;
        Global.global_pref_package_manager_longclick_on = false;
        Global.global_pref_change_camera_icon_onscreen = true;
        LUTManager.setIsLUTActive(false);
        LUTManager.setCurrentLUTid(1);
    }

    private static String[] state(FullscreenActivity a) {
        // These four texts are what a set must bring back: camera name, booster, LUT name and
        // focal length.
        return new String[]{text(a, R.id.cameraName), text(a, R.id.booster_text), text(a, R.id.lut_name), text(a, R.id.text)};
    }

    private static ListView openSets(FullscreenActivity a) {
        a.findViewById(R.id.logo).performLongClick();
        Host.settle();
        return list(R.id.set_list_lv);
    }

    private static void saveAs(ListView sets, String n) {
        // Row 0 opens the name dialog, the positive button saves, and settle lets the list
        // refresh.
        clickRow(sets, 0);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.set_name_et)).setText(n);
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private static String row(ListView sets, int pos) {
        return ((TextView) sets.getAdapter().getView(pos, null, sets).findViewById(R.id.set_name)).getText().toString();
    }

    @Test
    public void setIsSavedActivatedDeletedAndKeptInItsFile() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("package_manager_long_click_on", true).commit();
        ActivityController<FullscreenActivity> c = Host.start();
        FullscreenActivity a = c.get();
        String[] saved = state(a);
        ListView sets = openSets(a);
        saveAs(sets, "Day");
        saveAs(sets, "Tmp");
        assertEquals(3, sets.getAdapter().getCount());
        // The action button on row 2 removes "Tmp", leaving row 0 and "Day".
        sets.getAdapter().getView(2, null, sets).findViewById(R.id.set_action_button).performClick();
        assertEquals(2, sets.getAdapter().getCount());
        assertEquals("Day", row(sets, 1));
        ShadowDialog.getLatestDialog().dismiss();

        menu(a, "camera");
        clickRow(list(R.id.camSelectView), 3);
        menu(a, "booster");
        clickRow(list(R.id.boosterSelectView), 1);
        menu(a, "luts");
        clickRow(list(R.id.lutSelectView), 1);
        drag(a.mCaldeRix, -300);
        a.findViewById(R.id.flash_mode_button).performClick(); // the set was saved with flash auto
        String[] changed = state(a);
        // Every shown value must really change, otherwise the restore check below would pass
        // without activating anything.
        for (int i = 0; i < saved.length; i++) {
            assertNotEquals(saved[i], changed[i]);
        }
        // Choosing "Day" must restore all four texts as well as flash "auto" with its icon.
        clickRow(openSets(a), 1);
        assertArrayEquals(saved, state(a));
        assertEquals("auto", FullscreenActivity.preview.getCamera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_auto, shadowOf(((ImageView) a.findViewById(R.id.flash_mode_button)).getDrawable()).getCreatedFromResId());

        c.pause().stop().destroy();
        // A fresh start must read both rows back from the file.
        c = Host.start();
        sets = openSets(c.get());
        assertEquals(2, sets.getAdapter().getCount());
        assertEquals("Day", row(sets, 1));

        // The file name is read before destroy, and then the file is overwritten with text that is
        // not a set list. The next start must fall back to row 0 alone instead of failing.
        File file = c.get().getSupportFile("sets");
        c.pause().stop().destroy();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a set list".getBytes());
        }
        c = Host.start();
        assertEquals(1, openSets(c.get()).getAdapter().getCount());
    }

    private static int guideRes(FullscreenActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.LeftGuide)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsScreenTakesEffectOnReturn() {
        FullscreenActivity a = Host.start().get();
        menu(a, "settings");
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(R.drawable.unified_corner_segment, guideRes(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.changeCamerasButton).getVisibility());

        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        ListView lv = s.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            String key = ((android.preference.Preference) lv.getAdapter().getItem(i)).getKey();
            // Preferences are found by key, not position, so the test does not depend on the order
            // of the list.
            if ("frame_guide_orange".equals(key) || "keep_front_camera_icon_onscreen".equals(key)) {
                clickRow(lv, i);
            }
        }
        s.finish();
        // Both changes must take effect on return even when the result is RESULT_CANCELED: the
        // guides turn dim and the change-camera button is hidden.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Host.settle();
        assertEquals(R.drawable.unified_corner_segment_dim, guideRes(a));
        assertEquals(View.GONE, a.findViewById(R.id.changeCamerasButton).getVisibility());
    }
}
