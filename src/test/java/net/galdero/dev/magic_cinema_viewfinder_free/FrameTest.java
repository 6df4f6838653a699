/*
 * Robolectric tests that drive the viewfinder activity through its camera, booster, frame-guide
 * and anamorphic dialogs, then check the overlay width, the guide margins and the angle label.
 * Each test starts the activity through Host, clicks a view to open a list dialog, picks a row
 * with pick, and reads back texts and margins. restart replaces the activity with a new one, so a
 * value that comes back must have been stored. Expected angles follow 2·atan(half sensor width /
 * focal length) in degrees, rounded.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static net.galdero.dev.magic_cinema_viewfinder_free.Host.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    private ActivityController<FullscreenActivity> controller;
    /**
     * The static camera body is saved before each test and put back after it, because tests
     * replace it and it outlives the activity.
     */
    private CameraBody savedBody;

    @Before
    public void setUp() {
        Host.prepare(true);
        savedBody = FullscreenActivity.theCameraBody;
    }

    @After
    public void tearDown() {
        // Static flags persist across tests in one process; customSensorTakesEffectWithAdsOff sets
        // this one.
        UserStatus.adsOff = false;
        FullscreenActivity.theCameraBody = savedBody;
    }

    private FullscreenActivity start() {
        controller = Host.start();
        return controller.get();
    }

    private FullscreenActivity restart() {
        // Full teardown before a fresh start, so whatever the new activity shows must have been
        // stored rather than kept in the old instance.
        controller.pause().stop().destroy();
        return start();
    }

    private static void idle() {
        // Runs main-looper work that falls due within the next 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static int angle(Activity a) {
        // The label reads like "44°"; the degree sign is stripped before parsing.
        return Integer.parseInt(text(a, R.id.viewAngle).replace("°", ""));
    }

    private static float frameWidth() {
        // Overlay width in pixels divided by its horizontal scale; the tests only compare this
        // value between states.
        return FullscreenActivity.mOverlay.pixelWidth / FullscreenActivity.mOverlay.Xscale;
    }

    private static int margin(Activity a, int id, boolean top) {
        ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) a.findViewById(id).getLayoutParams();
        return top ? m.topMargin : m.leftMargin;
    }

    /** Clicks a row of the list in the dialog shown last. */
    private static void pick(int listId, int row) {
        ListView list = Host.list(listId);
        // A negative row counts from the end, so -1 is the last row.
        Host.clickRow(list, row < 0 ? list.getAdapter().getCount() + row : row);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void narrowerCameraAndLongerLensShrinkFrameAndAngleKeptAcrossRestart() {
        FullscreenActivity a = start();
        float w0 = frameWidth();
        int a0 = angle(a), left0 = margin(a, R.id.LeftGuide, false);
        click(a, R.id.cameraName);
        // Row 23 of the camera list is expected to be Super 16.
        pick(R.id.camSelectView, 23);
        assertEquals("Super 16", text(a, R.id.cameraName));
        float w1 = frameWidth();
        int a1 = angle(a);
        assertTrue(w1 < w0 && a1 < a0);
        // 2·atan(6.26/35) ≈ 20.3°, so the label shows 20; 35 is the starting focal length the test
        // assumes.
        assertEquals(Math.round(Math.toDegrees(2 * Math.atan(6.26 / 35))), a1);
        assertTrue(margin(a, R.id.LeftGuide, false) > left0);

        // Dragging the scale down by 60 px moves it to a longer focal length, which must narrow
        // both the frame and the angle further.
        Host.drag(a.mCaldeRix, 60); // to the longer lenses
        assertTrue(a.theFL > 35);
        assertTrue(frameWidth() < w1 && angle(a) < a1);
        // Hshift must equal half of the spare width, which keeps the frame centred to within half
        // a pixel.
        assertEquals(FullscreenActivity.mOverlay.Hshift, (FullscreenActivity.mOverlay.pixelWidth - frameWidth()) / 2, 0.5f);
        int fl = a.theFL, a2 = angle(a);

        a = restart();
        assertEquals("Super 16", text(a, R.id.cameraName));
        assertEquals(fl + " mm", text(a, R.id.text));
        assertEquals(a2, angle(a));
    }

    @Test
    public void boosterFromTheMainMenuShowsItsLabelAndWidensTheAngle() {
        FullscreenActivity a = start();
        int a0 = angle(a);
        Host.menu(a, "booster");
        pick(R.id.boosterSelectView, 1);
        TextView label = a.findViewById(R.id.booster_text);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Speed booster 0.71x", label.getText().toString());
        // The 0.71x booster divides the half width: 14.125/0.71 ≈ 19.89 mm over 35 mm gives
        // 2·atan(0.568) ≈ 59°, wider than the 44° without it.
        assertEquals(Math.round(Math.toDegrees(2 * Math.atan(14.125 / 0.71 / 35))), angle(a));
        assertTrue(angle(a) > a0);
    }

    @Test
    public void frameGuideMovesCornersAndAnamorphicWidensAngleKeptAcrossRestart() {
        FullscreenActivity a = start();
        assertEquals("1.78", text(a, R.id.aspectRatioIndex));
        int top = margin(a, R.id.LeftGuide, true), left = margin(a, R.id.LeftGuide, false);
        int bottom = margin(a, R.id.BottomGuide, true);
        click(a, R.id.frame_guide_group);
        int effects = a.getResources().getStringArray(R.array.special_effects_items).length;
        // The frame-guide list puts the special-effects rows first, so the aspect ratios start at
        // that count; offset 3 is expected to be 2.39.
        pick(R.id.frameGuideSelectView, effects + 3);
        assertEquals("2.39", text(a, R.id.aspectRatioIndex));
        assertTrue(margin(a, R.id.LeftGuide, true) > top);
        // A wider ratio letterboxes the frame: the top guide moves down, the bottom guide moves
        // up, and the left margin stays within 1 px.
        assertTrue(margin(a, R.id.BottomGuide, true) < bottom);
        assertEquals(left, margin(a, R.id.LeftGuide, false), 1);
        int a0 = angle(a);
        float w0 = frameWidth();
        click(a, R.id.logo);
        // Row 2 of the main menu opens the anamorphic list, and row 2 of that list is 2.0X.
        pick(R.id.common_list_lv, 2);
        pick(R.id.anamorphicSelectView, 2);
        TextView badge = a.findViewById(R.id.anamorphIndex);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2.0X", badge.getText().toString());
        int a1 = angle(a);
        assertTrue(a1 > a0 && frameWidth() > w0);
        // A 2.0X squeeze doubles the half width: 14.125/17.5 ≈ 0.807, and 2·atan of that is about
        // 78°.
        assertEquals(Math.round(Math.toDegrees(2 * Math.atan(14.125 / 17.5))), a1);

        a = restart();
        assertEquals("2.39", text(a, R.id.aspectRatioIndex));
        assertEquals("2.0X", text(a, R.id.anamorphIndex));
        assertEquals(a1, angle(a));
    }

    @Test
    public void customSensorTakesEffectWithAdsOff() {
        FullscreenActivity a = start();
        // Set after start, so the custom sensor row is reached with ads off.
        UserStatus.adsOff = true;
        click(a, R.id.cameraName);
        // -1 picks the last row of the camera list, which opens the custom sensor dialog.
        pick(R.id.camSelectView, -1);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText w = d.findViewById(R.id.sensor_width_et), h = d.findViewById(R.id.sensor_height_et);
        w.setText("24");
        h.setText("36");
        d.findViewById(R.id.setSensorButton).performClick();
        idle();
        // A sensor 24 wide by 36 high is refused: a snackbar shows, the dialog stays open and the
        // camera keeps its previous name.
        assertEquals(a.getString(R.string.chValue), Host.snackbarTexts(a).get(0));
        assertTrue(d.isShowing());
        assertEquals("Alexa Mini OG", text(a, R.id.cameraName));
        w.setText("36");
        h.setText("24");
        d.findViewById(R.id.setSensorButton).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals("Custom 36 x 24", text(a, R.id.cameraName));
        // Half width 18 mm over 35 mm gives 2·atan(0.514) ≈ 54°, and the aspect ratio is 36/24 =
        // 1.5.
        assertEquals(Math.round(Math.toDegrees(2 * Math.atan(18.0 / 35))), angle(a));
        assertEquals(1.5f, FullscreenActivity.theCameraBody.getAspectRatio(), 1e-4f);

        a = restart();
        assertEquals("Custom 36 x 24", text(a, R.id.cameraName));
        // After the restart the body is rebuilt from stored values, with half of the 36 mm width.
        assertEquals(18f, FullscreenActivity.theCameraBody.sensorHalfWidth, 1e-3f);
    }
}
