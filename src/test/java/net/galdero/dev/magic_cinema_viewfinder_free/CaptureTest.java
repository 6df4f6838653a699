/*
 * Drives whole captures through the main activity under Robolectric with native graphics, then
 * decodes the written file and checks its pixels, size, caption strip, EXIF tags and media-scanner
 * entry. Each test calls start first, which sets the emulated camera's picture size, launches the
 * activity through Host and has every picture filled with colour C; capture then shoots and
 * decodes the result. Preference changes go through set so the activity applies them before the
 * next shot. The static flags and the location fix that captures read are reset in tearDown.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
    /**
     * Every captured picture is this one flat colour, so any pixel inside the picture area can be
     * checked against it.
     */
    private static final int C = Color.rgb(40, 160, 200);
    private ActivityController<FullscreenActivity> c;
    private FullscreenActivity a;
    private File still;

    @After
    public void tearDown() {
        // These flags and the held location fix are static and outlive the activity, so without
        // this each test would start from what the previous one left; the tests expect metadata on
        // and no location.
        Global.use_png_format = Global.keep_images_small = Global.crop_images_to_frame_guide = false;
        Global.include_meta_data = true;
        Global.global_pref_location_service_on = false;
        MyLocationManager.getInstance().lastLocation = null;
    }

    /** Starts the main screen with a 4:3 camera (the preview area takes its shape); its pictures are all of colour C. */
    private void start(Intent intent) throws Exception {
        Host.prepare(true);
        // The picture size is set on the camera before the activity opens it, giving a 3200x2400
        // (4:3) source.
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        p.set("picture-size-values", "3200x2400");
        camera.setParameters(p);
        camera.release();
        c = intent == null ? Host.start() : Host.start(intent);
        a = c.get();
        // The size is read back from the camera the activity holds, so the fake pictures match
        // what the activity will ask for.
        Camera.Size size = FullscreenActivity.preview.getCamera().getParameters().getPictureSize();
        int w = size.width, h = size.height;
        Host.pictureOfColour(w, h, C);
    }

    private Bitmap capture() throws Exception {
        // Returns null rather than decoding when no file was written.
        still = Host.capture(a);
        return still == null ? null : BitmapFactory.decodeFile(still.getPath());
    }

    private void set(String key, boolean on) {
        // commit writes synchronously, so the value is stored before updatePerSettings runs and
        // the next capture uses it.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(key, on).commit();
        a.updatePerSettings();
    }

    private static float scale(int w) {
        // The picture's width against a 550-unit reference, divided by display density; strip
        // multiplies the density back in, so it cancels there.
        return w / 550f / Resources.getSystem().getDisplayMetrics().density;
    }

    /** Height of the caption strip the code adds below a picture w wide. */
    private static int strip(int w, int lines) {
        // Each caption line is 18 of those units: for a 3200-wide picture 3200/550 is about 5.82,
        // so three lines give (int)(3 × 18 × 5.82) = 314 pixels and two give 209.
        return (int) (lines * (18 * scale(w)) * Resources.getSystem().getDisplayMetrics().density);
    }

    private static void assertColour(int expected, int actual, int tol) {
        // Compares each RGB channel within tol and reports the actual colour in hex on failure;
        // alpha is ignored, and the tolerance absorbs JPEG rounding.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= tol
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tol && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tol);
    }

    private static void assertAspect(double expected, int w, int h) {
        // The tolerance is 1% of the expected ratio, so 4:3 (1.333) accepts about 1.320 to 1.347.
        assertEquals(expected, w / (double) h, expected * 0.01);
    }

    /** Whether the media scanner was handed a file of that name pattern in the app's image folder. */
    private static boolean scanned(String pattern) {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            File f = new File(path);
            // Only files directly in the app's image folder count; a matching name elsewhere does
            // not.
            if (f.getParentFile().equals(FullscreenActivity.getImageFolder()) && f.getName().matches(pattern)) return true;
        }
        return false;
    }

    @Test
    public void stillIsFramedCaptionedAndTaggedWithLocation() throws Exception {
        start(null);
        set("embed_location_data", true);
        // The held fix; with embed_location_data on, the caption gains a third line and EXIF gets
        // the coordinates.
        Location fix = new Location("gps");
        fix.setLatitude(48.8584);
        fix.setLongitude(-2.2945);
        MyLocationManager.getInstance().lastLocation = fix;

        Bitmap b = capture();
        assertNotNull(b);
        // Three caption lines here, against two in the other tests, because location is embedded.
        int w = b.getWidth(), picH = b.getHeight() - strip(w, 3);
        assertAspect(FullscreenActivity.theCameraBody.getAspectRatio(), w, picH);
        assertColour(C, b.getPixel(w / 2, picH / 2), 6);
        // Sampled near the bottom edge and right of the text, to hit the strip's dark background
        // rather than the caption.
        assertColour(Color.rgb(38, 38, 38), b.getPixel(w * 3 / 4, b.getHeight() - 2), 6);
        // JPEG stills are named IMG_ followed by date and time digits.
        assertTrue(scanned("IMG_\\d{8}_\\d{6}\\.jpg"));

        // the third caption line (white, or green when level) holds the fix: its text spans what the code's paint draws
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size the test expects: 12 units per line against 18 for the line height; for w
        // = 3200 that is (int)(12 × 3200/550) = 69.
        int textH = (int) (Resources.getSystem().getDisplayMetrics().density * 12.0 * scale(w));
        p.setTextSize(textH);
        p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        Rect text = new Rect();
        p.getTextBounds("Location: 48.8584 / -2.2945", 0, 27, text);
        // xx is the left inset expected before the text; minX starts past every column and maxX
        // before the first, so any matching pixel replaces them.
        int xx = (int) (textH * scale(w)), minX = w, maxX = -1;
        // Scans the left half of the rows from two and a third text heights below the picture down
        // to three, the band taken to hold the third line's glyphs.
        for (int y = picH + 2 * textH + textH / 3; y <= picH + 3 * textH; y++) {
            for (int x = 0; x < w / 2; x++) {
                int px = b.getPixel(x, y);
                // A pixel counts as text when it is near white (all channels over 180) or clearly
                // green (green over 180, red and blue under 120).
                if (Color.green(px) > 180 && (Color.red(px) > 180 ? Color.blue(px) > 180 : Color.red(px) < 120 && Color.blue(px) < 120)) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                }
            }
        }
        // The ink must span the same columns, within 3 px, as getTextBounds gives for the expected
        // string shifted by the inset.
        assertEquals(xx + text.left, minX, 3);
        assertEquals(xx + text.right, maxX, 3);

        ExifInterface exif = new ExifInterface(still.getPath());
        // The EXIF date uses the colon form yyyy:MM:dd HH:mm:ss, and the coordinates must come
        // back within 1e-4 degrees of the fix.
        assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME).matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(35.0, exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0), 1e-9);
        float[] latLon = new float[2];
        assertTrue(exif.getLatLong(latLon));
        assertEquals(48.8584, latLon[0], 1e-4);
        assertEquals(-2.2945, latLon[1], 1e-4);

        set("embed_location_data", false); // the fix is still held
        capture();
        exif = new ExifInterface(still.getPath());
        // With the setting off, neither the GPS tags nor the description mention the fix, though
        // it is still held, so the preference decides.
        assertFalse(exif.getLatLong(latLon));
        assertFalse(exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION).contains("Location"));
    }

    @Test
    public void settingsChangeTheStill() throws Exception {
        start(null);
        // pw is the overlay's pixel width; a full-size still must be wider than twice it, so the
        // small setting has something to shrink.
        int pw = FullscreenActivity.mOverlay.pixelWidth;
        double frame = FullscreenActivity.theCameraBody.getAspectRatio();
        Bitmap base = capture();
        int w = base.getWidth();
        assertTrue(w > 2 * pw);
        assertAspect(frame, w, base.getHeight() - strip(w, 2));

        set("keep_images_small", true);
        Bitmap small = capture();
        // keep_images_small gives exactly twice the overlay width while keeping the frame aspect.
        assertEquals(2 * pw, small.getWidth());
        assertAspect(frame, 2 * pw, small.getHeight() - strip(2 * pw, 2));
        set("keep_images_small", false);

        set("use_png_format", true);
        capture();
        // A PNG file begins with byte 0x89 and the ASCII letters PNG; ISO-8859-1 maps each byte to
        // one char so the four compare as a string.
        byte[] sig = new byte[4];
        try (FileInputStream in = new FileInputStream(still)) {
            assertEquals(4, in.read(sig));
        }
        assertEquals("\u0089PNG", new String(sig, "ISO-8859-1"));
        // PNG stills are named PIC_ rather than IMG_.
        assertTrue(scanned("PIC_\\d{8}_\\d{6}\\.png"));
        set("use_png_format", false);

        set("crop_images_to_frame_guide", true);
        Bitmap cropped = capture();
        // Cropping makes the picture area follow the frame guide's aspect instead of the camera
        // body's.
        assertAspect(FullscreenActivity.theCameraBody.frameGuideAspectRatio, cropped.getWidth(), cropped.getHeight() - strip(cropped.getWidth(), 2));
        set("crop_images_to_frame_guide", false);

        set("include_meta_data_in_image", false);
        Bitmap bare = capture();
        // Without metadata there is no strip, so at full width the whole height fits the frame
        // aspect.
        assertEquals(w, bare.getWidth());
        assertAspect(frame, w, bare.getHeight());
    }

    @Test
    public void frameWiderThanThePhoneIsPaddedOntoTheWarningTile() throws Exception {
        start(null);
        // Sets the lens scale to 8 and applies it, which the next assertion shows drives the
        // overlay's scale below 1.
        a.mCaldeRix.setCurrentFocusDistance(8);
        a.updateFL_2(a.mCaldeRix.getCurrFocusDistance());
        assertTrue(FullscreenActivity.mOverlay.getIndexScale() < 1);
        Bitmap b = capture();
        int w = b.getWidth(), picH = b.getHeight() - strip(w, 2);
        assertAspect(FullscreenActivity.theCameraBody.getAspectRatio(), w, picH);
        assertColour(C, b.getPixel(w / 2, picH / 2), 6);
        int corner = b.getPixel(1, 1);
        // The corner lies in the padding, so it must be one of two reds (red channel near 211 or
        // 251, blue under 60), not C.
        assertTrue(Integer.toHexString(corner), Math.abs(Color.red(corner) - 211) < 8 || Math.abs(Color.red(corner) - 251) < 8);
        assertTrue(Color.blue(corner) < 60);
    }

    /** Another app's request for a still to be written to the target file. */
    private static Intent request(File target) {
        // A file URI as EXTRA_OUTPUT, with an explicit class so the intent reaches this activity.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target))
                .setClass(RuntimeEnvironment.getApplication(), FullscreenActivity.class);
    }

    @Test
    public void captureForAnotherAppReturnsTheSummary() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        start(request(target));
        // Registered after start, so it records only events that come later.
        List<String> lifecycle = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity x, Bundle b) { }
            public void onActivityStarted(Activity x) { }
            public void onActivityResumed(Activity x) { }
            public void onActivityPaused(Activity x) { lifecycle.add("paused"); }
            public void onActivityStopped(Activity x) { lifecycle.add("stopped"); }
            public void onActivitySaveInstanceState(Activity x, Bundle b) { }
            public void onActivityDestroyed(Activity x) { lifecycle.add("destroyed"); }
        });
        capture();
        Bitmap b = BitmapFactory.decodeFile(target.getPath());
        assertColour(C, b.getPixel(b.getWidth() / 2, b.getHeight() / 4), 6);
        // No image is found under the first MediaStore id, so the still goes only to the requested
        // file.
        assertNull(Host.media.fileOf(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String summary = shadowOf(a).getResultIntent().getStringExtra("direct_exif_key");
        // The summary starts with the camera name and the 35 mm focal length on separate lines and
        // includes the frame ratio 1.78.
        assertTrue(summary, summary.startsWith(FullscreenActivity.theCameraBody.getCameraName() + "\nf = 35mm\n"));
        assertTrue(summary, summary.contains("Frame: 1.78"));
        assertEquals(List.of(), lifecycle); // the system, not the app, takes a finishing activity down
        c.pause().stop().destroy();
        assertEquals(List.of("paused", "stopped", "destroyed"), lifecycle);
    }

    @Test
    public void captureForAnotherAppThatCannotBeWrittenIsCancelled() throws Exception {
        // The missing folder is not there, so the write fails and the activity finishes with
        // RESULT_CANCELED.
        start(request(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/out.jpg")));
        capture();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
