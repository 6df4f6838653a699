/*
 * Robolectric tests check the camera preview against the shadow camera. They cover opening on
 * resume and releasing on pause, saved MY_PREFS values coming back, control buttons writing
 * Camera.Parameters and swapping icons, and snackbars for unsupported features. They also cover
 * camera switching, the level readout fed by accelerometer values, and getImageRotation. cam0
 * edits camera 0's parameters before start so the activity reads them when it opens the camera.
 * tearDown puts the static Global.globalCurrentCameraId back to 0 because the switching tests
 * leave it changed.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewControlsTest {
    private FullscreenActivity a;

    @Before
    public void setUp() {
        Host.prepare(true);
    }

    @After
    public void tearDown() {
        Global.globalCurrentCameraId = 0;
    }

    /**
     * kv holds key, value pairs, so ("flash-mode-values", "off") is one pair. An odd count throws
     * at kv[i + 1].
     */
    private static void cam0(String... kv) {
        Camera c = Camera.open(0);
        Camera.Parameters p = c.getParameters();
        for (int i = 0; i < kv.length; i += 2) p.set(kv[i], kv[i + 1]);
        c.setParameters(p);
        c.release();
    }

    private ActivityController<FullscreenActivity> start() {
        ActivityController<FullscreenActivity> c = Host.start();
        a = c.get();
        return c;
    }

    private static Camera.Parameters params() {
        // Reads from the static preview's current camera on every call, so after a switch it
        // reports the new camera.
        return FullscreenActivity.preview.getCamera().getParameters();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        Host.settle();
    }

    private int icon(int id) {
        // The resource id the drawable was created from, compared against R.drawable ids to tell
        // the icons apart.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cameraOpensOnResumeAndSavedSettingsComeBack() {
        // The assertions below map these values: focusLength 85 shows "85 mm", flashID 1 gives
        // "on", wbID 2 gives "cloudy-daylight", zoomFactor 4 gives zoom 4, and AF_ENABLED false
        // gives focus mode "auto" with the disabled icon.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS", 0).edit().putInt("focusLength", 85)
                .putInt("flashID", 1).putInt("wbID", 2).putInt("zoomFactor", 4).putBoolean("AF_ENABLED", false).commit();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // With sensor orientation 90 and the display at ROTATION_90, the expected display
        // orientation is 0.
        ShadowCamera.addCameraInfo(0, info);
        ActivityController<FullscreenActivity> c = start();
        Camera cam = FullscreenActivity.preview.getCamera();
        assertNotNull(cam);
        assertTrue(shadowOf(cam).isPreviewing());
        assertEquals(Surface.ROTATION_90, a.getWindowManager().getDefaultDisplay().getRotation());
        assertEquals(0, shadowOf(cam).getDisplayOrientation());
        assertSame(cam, FullscreenActivity.mOverlay.mCamera);
        assertEquals("85 mm", Host.text(a, R.id.text));
        Camera.Parameters p = params();
        assertEquals("on", p.getFlashMode());
        assertEquals(R.drawable.ic_flash_on, icon(R.id.flash_mode_button));
        assertEquals("cloudy-daylight", p.getWhiteBalance());
        assertEquals(4, p.getZoom());
        assertEquals("auto", p.getFocusMode());
        assertEquals(R.drawable.af_disabled_icon_2, icon(R.id.AFEnabledButton));

        // Pause must release the camera and clear the preview's reference, and resume must open a
        // new instance and reapply the saved flash and focal length.
        c.pause();
        assertTrue(shadowOf(cam).isReleased());
        assertNull(FullscreenActivity.preview.getCamera());
        c.resume();
        Host.settle();
        Camera again = FullscreenActivity.preview.getCamera();
        assertNotNull(again);
        assertNotSame(cam, again);
        assertTrue(shadowOf(again).isPreviewing());
        assertEquals("on", params().getFlashMode());
        assertEquals("85 mm", Host.text(a, R.id.text));
    }

    @Test
    public void controlsReachTheCameraParameters() {
        start();
        assertEquals("continuous-video", params().getFocusMode());
        assertEquals(R.drawable.af_enabled_icon_2, icon(R.id.AFEnabledButton));

        Preview preview = FullscreenActivity.preview;
        View confirm = a.findViewById(R.id.autoFocusConfirmationImage);
        assertEquals(View.INVISIBLE, confirm.getVisibility());
        // A down and an up 10 ms apart at (40, 30) count as a tap. It shows the focus
        // confirmation, requests autofocus with one focus area, and the callback then hides the
        // mark and returns to continuous-video.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 30, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 30, 0));
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(40f, preview.getmLastTouchX(), 0f);
        assertTrue(shadowOf(preview.getCamera()).hasRequestedAutoFocus());
        assertEquals(1, params().getFocusAreas().size());
        shadowOf(preview.getCamera()).invokeAutoFocusCallback(true, preview.getCamera());
        Host.settle();
        assertEquals(View.INVISIBLE, confirm.getVisibility());
        assertEquals("continuous-video", params().getFocusMode());

        click(R.id.AFEnabledButton);
        assertEquals("auto", params().getFocusMode());
        assertEquals(R.drawable.af_disabled_icon_2, icon(R.id.AFEnabledButton));
        click(R.id.AFEnabledButton);
        assertEquals("continuous-video", params().getFocusMode());

        click(R.id.expoLockButton);
        assertTrue(params().getAutoExposureLock());
        assertEquals(R.drawable.lock_expo_icon_2, icon(R.id.expoLockButton));
        click(R.id.expoLockButton);
        assertFalse(params().getAutoExposureLock());
        assertEquals(R.drawable.unlock_expo_icon_2, icon(R.id.expoLockButton));

        assertEquals("auto", params().getFlashMode());
        // Starting from "auto", each click moves one step: on, off, then back to auto, each with
        // its own icon.
        String[] modes = {"on", "off", "auto"};
        int[] icons = {R.drawable.ic_flash_on, R.drawable.ic_flash_off, R.drawable.ic_flash_auto};
        for (int i = 0; i < 3; i++) {
            click(R.id.flash_mode_button);
            assertEquals(modes[i], params().getFlashMode());
            assertEquals(icons[i], icon(R.id.flash_mode_button));
        }

        click(R.id.wb_mode_button);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ListView lv = d.findViewById(R.id.wbSelectView);
        // Four white-balance rows. Row 1 is "daylight", and choosing a row closes the dialog.
        assertEquals(4, lv.getAdapter().getCount());
        Host.clickRow(lv, 1);
        assertEquals("daylight", params().getWhiteBalance());
        assertFalse(d.isShowing());
    }

    @Test
    public void unsupportedControlsSaySo() {
        // This camera reports no exposure lock, only "auto" focus and only "off" flash, so each
        // control should answer with its snackbar instead of changing parameters.
        cam0("auto-exposure-lock-supported", "false", "focus-mode-values", "auto", "flash-mode-values", "off");
        start();
        assertEquals(R.drawable.af_disabled_icon_2, icon(R.id.AFEnabledButton));
        click(R.id.AFEnabledButton);
        assertTrue(Host.awaitSnackbar(a, R.string.af_not_supported_text));
        assertEquals("auto", params().getFocusMode());
        Preview preview = FullscreenActivity.preview;
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 30, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 30, 0));
        // A tap must not show the focus confirmation when autofocus is unsupported.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.autoFocusConfirmationImage).getVisibility());

        click(R.id.expoLockButton);
        assertTrue(Host.awaitSnackbar(a, R.string.expolock_not_supported));
        assertNotEquals("true", params().get("auto-exposure-lock"));

        a.findViewById(R.id.flash_mode_button).performClick();
        // The snackbar comes on the first click, while the icon still reads flash on. The next
        // click lands on "off", the only listed mode.
        assertTrue(Host.awaitSnackbar(a, R.string.flash_mode_not_supported));
        assertEquals(R.drawable.ic_flash_on, icon(R.id.flash_mode_button));
        click(R.id.flash_mode_button);
        assertEquals("off", params().getFlashMode());
    }

    @Test
    public void switchingCameraReopensTheNextOne() {
        // Adds front camera 1 so that there is a camera to switch to. A switch releases the old
        // camera, builds a new Preview as the first child of camera_preview, and detaches the old
        // one. A second switch wraps back to 0.
        Host.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        start();
        Preview first = FullscreenActivity.preview;
        Camera cam0 = first.getCamera();
        click(R.id.changeCamerasButton);
        assertEquals(1, Global.globalCurrentCameraId);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(cam0).isReleased());
        assertNotSame(first, FullscreenActivity.preview);
        Camera cam1 = FullscreenActivity.preview.getCamera();
        assertTrue(shadowOf(cam1).isPreviewing());
        assertSame(FullscreenActivity.preview, ((ViewGroup) a.findViewById(R.id.camera_preview)).getChildAt(0));
        assertNotNull(FullscreenActivity.preview.getParent());
        assertNull(first.getParent());

        click(R.id.changeCamerasButton);
        assertEquals(0, Global.globalCurrentCameraId);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(cam1).isReleased());
    }

    @Test
    public void aNewStartOpensTheSavedCameraAndASwitchKeepsTheZoom() {
        Host.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Saved camera 1 is opened on start. Zoom 4 survives the switch to camera 0 and is written
        // back to MY_PREFS on stop.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS", 0).edit()
                .putInt("currentCameraId", 1).putInt("zoomFactor", 4).commit();
        ActivityController<FullscreenActivity> c = start();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(4, params().getZoom());
        click(R.id.changeCamerasButton);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(4, params().getZoom());
        c.pause().stop();
        assertEquals(4, a.getSharedPreferences("MY_PREFS", 0).getInt("zoomFactor", -1));
    }

    /**
     * Feeds one accelerometer reading and checks both degree texts and icons. A text is green only
     * when its icon is even_icon and white otherwise, and the "at" label names the input in any
     * failure.
     */
    private void level(float x, float y, float z, String tilt, int tiltIcon, String pitch, int pitchIcon) throws InterruptedException {
        Thread.sleep(510); // MySensorManager forwards one reading per 500 ms of System.currentTimeMillis
        Host.tilt(x, y, z);
        String at = x + "," + y + "," + z;
        assertEquals(at, tilt, Host.text(a, R.id.gravity_tilt_value));
        assertEquals(at, tiltIcon, icon(R.id.gravity_tilt_icon));
        assertEquals(at, pitch, Host.text(a, R.id.gravity_pitch_value));
        assertEquals(at, pitchIcon, icon(R.id.gravity_pitch_icon));
        assertEquals(at, tiltIcon == R.drawable.even_icon ? Color.GREEN : Color.WHITE,
                ((TextView) a.findViewById(R.id.gravity_tilt_value)).getCurrentTextColor());
        assertEquals(at, pitchIcon == R.drawable.even_icon ? Color.GREEN : Color.WHITE,
                ((TextView) a.findViewById(R.id.gravity_pitch_value)).getCurrentTextColor());
    }

    @Test
    public void levelFollowsTheAccelerometer() throws Exception {
        start();
        // (9.7, 0.05, 0.1) still counts as level even though it shows 1° of pitch, while (9, 1, 2)
        // reads 6° tilted right and 12° pitched up.
        level(9.7f, 0.05f, 0.1f, "0°", R.drawable.even_icon, "1°", R.drawable.even_icon);
        level(9f, 1f, 2f, "6°", R.drawable.right_tilt_arrow, "12°", R.drawable.up_pitch_arrow);
    }

    @Test
    public void tiltAndPitchInTheFourQuadrants() throws Exception {
        start();
        // Negative y gives the left arrow, and negative z with positive x gives the down arrow.
        // Negative x reads 174° of tilt, and x = 0 with y = 9.81 reads a level 0° tilt.
        level(9f, -1f, -2f, "6°", R.drawable.left_tilt_arrow, "12°", R.drawable.down_pitch_arrow);
        level(-9f, -1f, 0f, "174°", R.drawable.left_tilt_arrow, "180°", R.drawable.up_pitch_arrow);
        level(-9f, 1f, 20f, "174°", R.drawable.right_tilt_arrow, "90°", R.drawable.up_pitch_arrow);
        level(0f, 9.81f, -20f, "0°", R.drawable.even_icon, "90°", R.drawable.down_pitch_arrow);
    }

    @Test
    public void imageRotationFollowsCameraAndDisplay() {
        start();
        int rotation = a.getWindowManager().getDefaultDisplay().getRotation();
        // The back rows match (orientation − display degrees + 360) % 360, for example 90 − 270 +
        // 360 = 180. The front rows match (360 − (orientation + degrees) % 360) % 360, for example
        // 270 + 180 = 450 → 90 → 270.
        int[][] cases = { // facing, sensor orientation, display rotation, expected
                {Camera.CameraInfo.CAMERA_FACING_BACK, 90, Surface.ROTATION_0, 90},
                {Camera.CameraInfo.CAMERA_FACING_BACK, 90, Surface.ROTATION_270, 180},
                {Camera.CameraInfo.CAMERA_FACING_BACK, 0, Surface.ROTATION_90, 270},
                {Camera.CameraInfo.CAMERA_FACING_FRONT, 270, Surface.ROTATION_0, 90},
                {Camera.CameraInfo.CAMERA_FACING_FRONT, 90, Surface.ROTATION_90, 180},
                {Camera.CameraInfo.CAMERA_FACING_FRONT, 270, Surface.ROTATION_180, 270}};
        for (int[] k : cases) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = k[0];
            info.orientation = k[1];
            // The info is replaced on each pass, and the differing results show that
            // getImageRotation reads the current info on every call.
            ShadowCamera.addCameraInfo(0, info);
            shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(k[2]);
            assertEquals(k[0] + "/" + k[1] + "/" + k[2], k[3], a.getImageRotation());
        }
        // With no camera info, ROTATION_90 gives 270 and a camera access error snackbar.
        ShadowCamera.clearCameraInfo();
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(270, a.getImageRotation());
        assertTrue(Host.awaitSnackbar(a, R.string.camera_access_error));
        // Restores the rotation read at the start of the test.
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(rotation);
    }
}
