package net.galdero.dev.magic_cinema_viewfinder_free;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests runtime permissions through the activity it was made with (the latest
 * one made). The answer arrives in that activity's onRequestPermissionsResult.
 */
public class PermissionsManager {
    public static final int PERMISSIONS_REQUEST_CODE = 77;
    private static Activity mActivity;

    public PermissionsManager(Activity activity) {
        mActivity = activity;
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String permission) {
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, PERMISSIONS_REQUEST_CODE);
    }

    /** The text that tells the user why the app needs the permission. */
    public static String getRationale(String permission) {
        int id;
        if (Manifest.permission.CAMERA.equals(permission)) {
            id = R.string.permission_rationale_camera;
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            id = R.string.permission_rationale_storage;
        } else if (Manifest.permission.INTERNET.equals(permission)) {
            id = R.string.permission_rationale_internet;
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            id = R.string.permission_rationale_location;
        } else {
            return mActivity.getString(R.string.permission_rationale_other, permission);
        }
        return mActivity.getString(id);
    }
}
