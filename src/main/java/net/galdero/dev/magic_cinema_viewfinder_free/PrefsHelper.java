package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.SharedPreferences;

/**
 * Reads and saves calibration and custom values in the given preferences: the horizontal view
 * angle per camera id (radians, 0 when none saved), the custom sensor size (metres), the custom
 * circle of confusion (metres) and the add-on anamorphic adapter index.
 */
public class PrefsHelper {
    private final SharedPreferences mPrefs;

    public PrefsHelper(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public float getHorAngle(int cameraId) {
        // Key per camera id, so each camera keeps its own calibration.
        return mPrefs.getFloat("horAngle_" + cameraId, 0f);
    }

    public void saveHorAngle(int cameraId, float angle) {
        // apply returns at once; later reads already see the new value.
        mPrefs.edit().putFloat("horAngle_" + cameraId, angle).apply();
    }

    public float getCustomSensorWidth() {
        // The defaults, 0.036 x 0.024 m, are the 36 x 24 mm full-frame size.
        return mPrefs.getFloat("customSensorWidth", 0.036f);
    }

    public void saveCustomSensorWidth(float width) {
        mPrefs.edit().putFloat("customSensorWidth", width).apply();
    }

    public float getCustomSensorHeight() {
        return mPrefs.getFloat("customSensorHeight", 0.024f);
    }

    public void saveCustomSensorHeight(float height) {
        mPrefs.edit().putFloat("customSensorHeight", height).apply();
    }

    public float getCustomCoCSize() {
        return mPrefs.getFloat("customCoCSize", DOFDialogManager.CLASSIC_COC);
    }

    public void saveCustomCoCSize(float coc) {
        mPrefs.edit().putFloat("customCoCSize", coc).apply();
    }

    public float getAddOnAnamorphicAdapterIndex() {
        // The default 1 means no squeeze.
        return mPrefs.getFloat("addOnAnamorphicAdapterIndex", 1f);
    }

    public void saveAddOnAnamorphicAdapterIndex(float index) {
        mPrefs.edit().putFloat("addOnAnamorphicAdapterIndex", index).apply();
    }
}
