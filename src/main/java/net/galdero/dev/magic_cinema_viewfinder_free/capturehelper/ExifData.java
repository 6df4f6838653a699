package net.galdero.dev.magic_cinema_viewfinder_free.capturehelper;

import android.location.Location;
import android.net.Uri;
import android.util.Pair;

import net.galdero.dev.magic_cinema_viewfinder_free.Global;

/**
 * What the capture code knows about a still, handed to {@link WriteExifData} once the file is saved.
 */
public class ExifData {

    /**
     * This may be null. getExtraInfo and the GPS tags then leave the location out.
     */
    public Location location;
    public String appName;
    public String cameraName;
    /** Path of the saved still (before Android 10). */
    public String fileName;
    /** Content Uri of the still inserted through MediaStore (Android 10 and later), else null. */
    public Uri uri;
    /** Frame (aspect ratio) text. */
    public String frame;
    /** Tilt and pitch texts, in degrees. */
    public Pair<String, String> orient;
    /** Focal length in mm. */
    public int theFL;

    /**
     * Frame, orientation and location lines, as written into the EXIF description; the location
     * only when known and embedding it is on, as for the caption.
     */
    public String getExtraInfo() {
        // Every line ends in '\n', and with nothing known the result is "". For example: "Frame:
        // 1.85\nTilt: 3, Pitch: -2\n".
        StringBuilder sb = new StringBuilder();
        if (frame != null) {
            sb.append("Frame: ").append(frame).append('\n');
        }
        if (orient != null) {
            sb.append("Tilt: ").append(orient.first).append(", Pitch: ").append(orient.second).append('\n');
        }
        // The preference is read when this runs, not when the still was taken.
        if (location != null && Global.global_pref_location_service_on) {
            sb.append("Location: ").append(location.getLatitude()).append(" / ").append(location.getLongitude()).append('\n');
        }
        return sb.toString();
    }
}
