package net.galdero.dev.magic_cinema_viewfinder_free;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Checks and requests runtime permissions through the activity it was made with (the latest
 * one made). The permissions asked for in one pass reach Android as one request, sent on the main
 * thread's next turn (Android cancels a request made while another is open). The answer arrives in
 * that activity's onRequestPermissionsResult.
 */
public class PermissionsManager {
    /**
     * onRequestPermissionsResult tells this request apart by this code.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 77;
    private static Activity mActivity;
    /**
     * Insertion order is kept, and a permission asked for twice goes out once.
     */
    private static final Set<String> pending = new LinkedHashSet<>();
    private static final Runnable sendPending = new Runnable() {
        @Override
        public void run() {
            if (pending.isEmpty()) return;
            String[] permissions = pending.toArray(new String[0]);
            pending.clear();
            // Goes to the activity of the latest PermissionsManager at the time of sending.
            ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUEST_CODE);
        }
    };

    public PermissionsManager(Activity activity) {
        mActivity = activity;
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** External storage is asked for as READ and WRITE together, since every caller checks both. */
    public static void requestPermission(String permission) {
        pending.add(permission);
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) pending.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Every call posts. The first run sends everything pending and clears it, and later runs
        // find the set empty and return.
        new Handler(Looper.getMainLooper()).post(sendPending);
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
            // Any other permission gets a general text with its name filled in.
            return mActivity.getString(R.string.permission_rationale_other, permission);
        }
        return mActivity.getString(id);
    }
}
