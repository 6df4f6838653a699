// Host stand-in for the camera device (android.hardware.Camera): Robolectric's ShadowCamera hands the
// JPEG callback an empty array; this one hands over a real JPEG, as the camera device does: the
// picture set with setPicture, else the last preview frame given through invokePreviewCallback
// (NV21, converted), else a plain grey frame, scaled to the parameters' picture size.
// Registered for every test by robolectric.properties.
package net.galdero.dev.magic_cinema_viewfinder_free.standins;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

    private static volatile byte[] sPicture;

    @RealObject
    private Camera camera;
    private byte[] lastPreviewFrame;

    /** The JPEG the next pictures hand over (null: use the preview frame). */
    public static void setPicture(byte[] jpeg) {
        sPicture = jpeg;
    }

    @Override
    public void invokePreviewCallback(byte[] data) {
        lastPreviewFrame = data;
        super.invokePreviewCallback(data);
    }

    /**
     * As the device: the display orientation turns the preview only, and the camera keeps
     * reporting the sensor orientation it was registered with (Robolectric's shadow overwrites it).
     */
    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        int id = ReflectionHelpers.getField(this, "id");
        Camera.CameraInfo sensor = new Camera.CameraInfo();
        getCameraInfo(id, sensor);
        super.setDisplayOrientation(degrees);
        addCameraInfo(id, sensor);
    }

    /** As the device: shutter, no raw data, then the JPEG, delivered later on the caller's looper; the preview stops. */
    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        final byte[] picture = sPicture != null ? sPicture : makeJpeg();
        stopPreview();
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        // A device posts to the looper of the thread that opened the camera, not takePicture's
        // caller.
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) shutter.onShutter();
                if (raw != null) raw.onPictureTaken(null, camera);
                if (jpeg != null) jpeg.onPictureTaken(picture, camera);
            }
        });
    }

    private byte[] makeJpeg() {
        Camera.Parameters p = getParameters();
        Camera.Size pv = p.getPreviewSize();
        Camera.Size pic = p.getPictureSize();
        Bitmap bmp;
        if (lastPreviewFrame != null && pv != null && lastPreviewFrame.length >= pv.width * pv.height * 3 / 2) {
            bmp = Bitmap.createBitmap(nv21ToArgb(lastPreviewFrame, pv.width, pv.height), pv.width, pv.height, Bitmap.Config.ARGB_8888);
        } else {
            bmp = Bitmap.createBitmap(pv != null ? pv.width : 640, pv != null ? pv.height : 480, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.GRAY);
        }
        if (pic != null && (pic.width != bmp.getWidth() || pic.height != bmp.getHeight())) {
            bmp = Bitmap.createScaledBitmap(bmp, pic.width, pic.height, true);
        }
        String q = p.get("jpeg-quality"); // unset here unless the app sets it
        int quality = q != null ? Integer.parseInt(q) : 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static int[] nv21ToArgb(byte[] nv21, int w, int h) {
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int y = Math.max(0, (nv21[j * w + i] & 0xff) - 16);
                int uv = w * h + (j >> 1) * w + (i & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * w + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return argb;
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : (x > 262143 ? 262143 : x);
    }
}
