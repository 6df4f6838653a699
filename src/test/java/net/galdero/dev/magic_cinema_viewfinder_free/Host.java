package net.galdero.dev.magic_cinema_viewfinder_free;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import inapppurchases.InAppBillingManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.galdero.dev.magic_cinema_viewfinder_free.capturehelper.ExifWriteExecutor;
import net.galdero.dev.magic_cinema_viewfinder_free.standins.HostStandIns;
import net.galdero.dev.magic_cinema_viewfinder_free.standins.MediaStoreStandIn;
import net.galdero.dev.magic_cinema_viewfinder_free.standins.ShadowPictureCamera;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part, shared by the start and the tests: what a phone and its user give the app
 * (granted permissions, a back camera, mounted storage, an accelerometer, the MediaStore stand-in).
 */
public final class Host {

    /**
     * Set by prepare for each test; capture maps the saved image's URI to a file through it.
     */
    public static MediaStoreStandIn media;

    /** Clears what a previous run in the same process left in static fields. */
    static void reset() {
        UserStatus.PRO_STATUS = false;
        UserStatus.adsOff = false;
        UserStatus.premiumType = 0;
        UserStatus.wasIabErrorQuery = false;
        UserStatus.wasIabErrorInit = false;
        Application.adHelper = null;
        InAppBillingManager.setAnswerForTest(null);
        ShadowPictureCamera.setPicture(null);
        ShadowCamera.clearCameraInfo();
    }

    public static void prepare(boolean grantPermissions) {
        // Runs first, so nothing the previous test left in static fields reaches the new setup.
        reset();
        if (grantPermissions) {
            // PermissionsTest passes false, so the app has to request these itself.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // reset cleared every camera, so camera 0 is registered again for each test.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        media = HostStandIns.install();
    }

    /** Registers a camera with the orientation and parameters a phone camera reports. */
    public static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90; // the sensor's, as phones report it
        ShadowCamera.addCameraInfo(id, info);
        // The parameters are set on an opened camera and it is then released, so the id is free
        // for the app to open.
        Camera camera = Camera.open(id);
        Camera.Parameters p = camera.getParameters();
        p.set("horizontal-view-angle", "62.0");
        p.set("focus-mode-values", "auto,continuous-video");
        p.set("whitebalance-values", "auto,daylight,cloudy-daylight,incandescent");
        p.set("auto-exposure-lock-supported", "true");
        p.set("zoom-supported", "true");
        p.set("max-zoom", "10");
        camera.setParameters(p);
        camera.release();
    }

    public static ActivityController<FullscreenActivity> start(Intent intent) {
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
        // Work posted during setup has run before the caller reads any view.
        settle();
        return controller;
    }

    public static ActivityController<FullscreenActivity> start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FullscreenActivity.class));
    }

    /** Lets posted and delayed work run, as time passing on a phone would. */
    public static void settle() {
        // Five steps of 400 ms, 2 s of main-looper time in all.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** One accelerometer reading, in m/s² along x, y and z. */
    public static void tilt(float x, float y, float z) {
        SensorManager sm = sensorManager();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z}).build());
        settle();
    }

    /** A preview frame of colour bars over a brightness gradient, in NV21. */
    public static void feedFrame(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 is a full-size Y plane followed by a half-resolution plane of interleaved V and U:
        // w·h·3/2 bytes, e.g. 640×480 gives 307200 + 153600 = 460800.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Each pair is {U, V}; the first and last pairs are the neutral 128.
        int[][] bars = {{128, 128}, {44, 21}, {156, 44}, {72, 58}, {184, 198}, {100, 212}, {212, 235}, {128, 128}};
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Luma rises from 60 in the top row to just under 210 in the bottom row.
                nv21[y * w + x] = (byte) (60 + 150 * y / h);
            }
        }
        // Each chroma row is shared by two luma rows, and each V/U pair covers two columns, hence
        // h/2 rows and a step of 2.
        for (int y = 0; y < h / 2; y++) {
            for (int x = 0; x < w; x += 2) {
                // Splits the width into eight equal bars, e.g. 80 px each for w = 640.
                int[] bar = bars[x * bars.length / w];
                // NV21 stores V before U.
                nv21[w * h + y * w + x] = (byte) bar[1];
                nv21[w * h + y * w + x + 1] = (byte) bar[0];
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        settle();
    }

    /** A finger put down at the scale's centre and moved down by dy px (up when negative) in five steps. */
    public static void drag(View scale, float dy) {
        // All events share the down time t; moves come 20 ms apart and the finger lifts at t +
        // 120.
        long t = SystemClock.uptimeMillis();
        float x = scale.getWidth() / 2f, y = scale.getHeight() / 2f;
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            scale.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    /** The list of that id in the dialog shown last. */
    public static ListView list(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    public static void clickRow(ListView lv, int pos) {
        // The row view comes from the adapter for that position, and the position is passed as the
        // row id as well.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        settle();
    }

    /**
     * The user's answer to the last permission request, one result for each permission asked in
     * it (none: the request was cancelled), delivered as Android does; granted ones are granted.
     */
    public static void answerPermissions(Activity a, int... results) {
        // Results pair up by index with the permissions of the last request, so there can be no
        // more results than permissions asked.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                // Grants are in place before the result is delivered, so the app sees them while
                // it handles the answer.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", results.length == 0 ? new String[0] : request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Permission results come back through the activity-result path under this who-string.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        settle();
    }

    /** Picks the main menu's row of that tag; returns the dialog shown last. */
    public static Dialog menu(FullscreenActivity a, String tag) {
        a.findViewById(R.id.logo).performClick();
        settle();
        // The row order depends on the global long-click flag. An unknown tag gives -1, which is
        // not a row.
        String[] tags = a.getResources().getStringArray(Global.global_pref_package_manager_longclick_on
                ? R.array.settings_menu_expanded_list_items_tags : R.array.settings_menu_list_items_tags);
        clickRow(list(R.id.common_list_lv), Arrays.asList(tags).indexOf(tag));
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Texts of the views of that id under v, in tree order. */
    public static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        for (View t : views(v, id)) out.add(((TextView) t).getText().toString());
        return out;
    }

    /** The views of that id under v, in tree order. */
    public static List<View> views(View v, int id) {
        List<View> out = new ArrayList<>();
        addViews(v, id, out);
        return out;
    }

    private static void addViews(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) addViews(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Whether a text view under v shows that text (a dialog's title, say). */
    public static boolean shows(View v, String text) {
        // Only views that are shown and laid out count, so a hidden text with the same words does
        // not match.
        if (v instanceof TextView && v.isShown() && v.getHeight() > 0 && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Texts of the snackbars shown now, in tree order. */
    public static List<String> snackbarTexts(Activity a) {
        return texts(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
    }

    /** True when a snackbar starting with the string shows within 3 s. */
    public static boolean awaitSnackbar(Activity a, int resId) {
        String want = a.getString(resId);
        // 30 checks, 100 ms apart, make the 3 s. startsWith allows text after the string.
        for (int i = 0; i < 30; i++) {
            if (snackbarTexts(a).stream().anyMatch(s -> s.startsWith(want))) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    /** Has the camera device hand over a w x h picture of one colour on the next capture. */
    public static void pictureOfColour(int w, int h, int colour) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        ShadowPictureCamera.setPicture(out.toByteArray());
    }

    /** A still taken with the capture button, once saved and its EXIF written; null when none was saved. */
    public static File capture(Activity activity) throws InterruptedException {
        // Cleared first, so a null afterwards means this capture saved nothing.
        Utils.setLastScannedImageUri(null);
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch exif = new CountDownLatch(1);
        new ExifWriteExecutor().execute(exif::countDown);
        // A task given to ExifWriteExecutor must run within 10 s, or the test fails.
        if (!exif.await(10, TimeUnit.SECONDS)) throw new AssertionError("EXIF not written");
        settle();
        Uri uri = Utils.getLastScannedImageUri();
        return uri == null ? null : media.fileOf(uri);
    }

    private Host() {
    }
}
