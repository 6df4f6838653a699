/*
 * Tags a saved JPEG from one ExifData: dates, software, camera model, focal length, a frame and
 * orientation description and, when location embedding is on, GPS position. It is a Runnable so
 * capture code can hand it to a background executor. A still given by a MediaStore Uri is tagged
 * through a temporary cache copy, which is then written back over the original. A still given by
 * path is tagged in place. Any exception is only logged.
 */
package net.galdero.dev.magic_cinema_viewfinder_free.capturehelper;

import android.content.ContentResolver;
import android.media.ExifInterface;
import android.util.Log;

import net.galdero.dev.magic_cinema_viewfinder_free.FullscreenActivity;
import net.galdero.dev.magic_cinema_viewfinder_free.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes the EXIF of a saved JPEG from an {@link ExifData}. */
public class WriteExifData implements Runnable {

    /** EXIF's date and time format. */
    public static final SimpleDateFormat sFormatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

    private final ExifData data;

    public WriteExifData(ExifData data) {
        this.data = data;
    }

    @Override
    public void run() {
        File tmp = null;
        try {
            ContentResolver resolver = null;
            String path = data.fileName;
            if (data.uri != null) {
                // Android 10+: the still lives behind MediaStore's Uri. It is copied to a cache file,
                // tagged there and copied back (the descriptor route needs Os.dup, which hosts may lack).
                resolver = FullscreenActivity.grandContext.getApplicationContext().getContentResolver();
                tmp = File.createTempFile("exif", ".jpg", FullscreenActivity.grandContext.getCacheDir());
                copy(resolver.openInputStream(data.uri), new FileOutputStream(tmp));
                path = tmp.getAbsolutePath();
            }
            // With neither a Uri nor a file name there is nothing to tag; the finally block still
            // runs.
            if (path == null) return;
            ExifInterface exif = new ExifInterface(path);
            String now;
            // SimpleDateFormat is not thread-safe and this formatter is public and static, so its
            // use is serialised on it; both date tags get the same instant.
            synchronized (sFormatter) {
                now = sFormatter.format(new Date());
            }
            exif.setAttribute(ExifInterface.TAG_DATETIME, now);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, now);
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, data.appName);
            exif.setAttribute(ExifInterface.TAG_MODEL, data.cameraName);
            // EXIF stores focal length as a rational, so 35 mm is written as "35/1".
            exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, data.theFL + "/1");
            // For example, "Frame: 2.39\nTilt: 3, Pitch: -1\n" becomes "Frame: 2.39; Tilt: 3,
            // Pitch: -1".
            String extra = data.getExtraInfo().trim().replace("\n", "; "); // EXIF text reads back control characters as '?'
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, (data.cameraName == null ? "" : data.cameraName + "; ") + extra);
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, extra);
            if (data.location != null && Global.global_pref_location_service_on) { // as the caption
                double lat = data.location.getLatitude(), lon = data.location.getLongitude();
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(lat));
                // The rationals carry only the magnitude, so the hemisphere comes from the sign; 0
                // counts as north or east.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(lon));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon >= 0 ? "E" : "W");
            }
            exif.saveAttributes();
            if (tmp != null) {
                // Mode "wt" truncates the target, so the tagged copy replaces the still completely
                // instead of overwriting only its start.
                copy(new FileInputStream(tmp), resolver.openOutputStream(data.uri, "wt"));
            }
        } catch (Exception e) {
            Log.e("WriteExifData", "EXIF not written", e);
        } finally {
            // The cache copy is removed whether tagging succeeded or failed.
            if (tmp != null) tmp.delete();
        }
    }

    /**
     * Closes both streams even when reading or writing throws; the loop stops once read returns no
     * more bytes.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    /** Degrees as EXIF's "d/1,m/1,s/1000" rational triple. */
    static String toRational(double degrees) {
        // For example, 48.8584 degrees gives 175890240 thousandths of a second: 48 degrees, 51
        // minutes and 30240/1000 seconds.
        long ms = Math.round(Math.abs(degrees) * 3600000.0); // thousandths of a second
        return ms / 3600000 + "/1," + (ms / 60000) % 60 + "/1," + ms % 60000 + "/1000";
    }
}
