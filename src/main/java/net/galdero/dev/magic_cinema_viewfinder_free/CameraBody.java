/*
 * Holds one camera configuration as plain fields, with setters that replace non-positive or NaN
 * input by a neutral value: 1 for coefficients and factors, 0 or -1 for "not given". The copy
 * constructor copies each field one by one, so any new field must be added there or copies lose
 * it. getAspectRatio lets a given sensor ratio override the delivered one.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.res.Resources;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The chosen cinema camera and its state: sensor, booster, anamorphic lens, frame guide, special
 * effect, the phone's own adapters and the last depth-of-field values. Settings sets keep copies.
 */
public class CameraBody implements Serializable {
    /**
     * A fixed id means serialization checks this number rather than one computed from the fields,
     * so saved bodies stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public int cameraID = 0;
    public String name = "";
    public String shortname = "";
    public float sensorHalfWidth = 0f; // mm

    public int boosterID = 0;
    public float boosterCoeff = 1f;
    public String boosterName = "";

    // the phone's own anamorphic adapter; 1 = none
    public float addOnOpticalAdapterAnamorphicIndex = 1f;

    public int dof_dialog_metrics = 1;
    public float dof_last_aperture = 0f;
    public float dof_last_focdistance = 0f;
    public float nearDOF, farDOF, depthDOF, hyperfocalDistance;

    /**
     * The default of 1.78 is about 16:9.
     */
    private float aspectRatio = 1.78f;       // width / height of the delivered picture
    /**
     * Any non-positive input, and NaN, is stored as 0.
     */
    private float sensorAspectRatio = 0f;    // 0: not given, aspectRatio stands
    private int anamorphicID = 0;
    private float anamorphicCoeff = 1f;
    private int frameGuideAspectRatioID = 0;
    /**
     * areFrameGuidesVisible tests for a value above 0, so -1 hides the guides.
     */
    float frameGuideAspectRatio = -1f;      // -1: no guide
    private int frameSpecialEffectID = 0;
    private float viewAngle = 0f;
    private float wideAdapterLensFactor = 1f;
    boolean wideAdapterLensEnabled = false;

    public CameraBody() {
    }

    /**
     * Primitives are copied and String references are shared, which is harmless because Strings
     * are immutable.
     */
    public CameraBody(CameraBody o) {
        cameraID = o.cameraID;
        name = o.name;
        shortname = o.shortname;
        sensorHalfWidth = o.sensorHalfWidth;
        boosterID = o.boosterID;
        boosterCoeff = o.boosterCoeff;
        boosterName = o.boosterName;
        addOnOpticalAdapterAnamorphicIndex = o.addOnOpticalAdapterAnamorphicIndex;
        dof_dialog_metrics = o.dof_dialog_metrics;
        dof_last_aperture = o.dof_last_aperture;
        dof_last_focdistance = o.dof_last_focdistance;
        nearDOF = o.nearDOF;
        farDOF = o.farDOF;
        depthDOF = o.depthDOF;
        hyperfocalDistance = o.hyperfocalDistance;
        aspectRatio = o.aspectRatio;
        sensorAspectRatio = o.sensorAspectRatio;
        anamorphicID = o.anamorphicID;
        anamorphicCoeff = o.anamorphicCoeff;
        frameGuideAspectRatioID = o.frameGuideAspectRatioID;
        frameGuideAspectRatio = o.frameGuideAspectRatio;
        frameSpecialEffectID = o.frameSpecialEffectID;
        viewAngle = o.viewAngle;
        wideAdapterLensFactor = o.wideAdapterLensFactor;
        wideAdapterLensEnabled = o.wideAdapterLensEnabled;
    }

    /** The sensor's own aspect ratio when given, else the one set by setAspectRatio. */
    public float getAspectRatio() {
        // For example, a sensor ratio of 1.5 with aspectRatio 2.39 returns 1.5.
        return sensorAspectRatio > 0 ? sensorAspectRatio : aspectRatio;
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
    }

    public void setSensorAspectRatio(float ratio) {
        sensorAspectRatio = ratio > 0 ? ratio : 0f;
    }

    public float getAnamorphicCoeff() {
        return anamorphicCoeff;
    }

    public void setNewAnamorphicCoeff(float coeff) {
        // Zero, negative or NaN input becomes 1, which means no squeeze.
        anamorphicCoeff = coeff > 0 ? coeff : 1f;
    }

    public int getAnamorphicID() {
        return anamorphicID;
    }

    public void setAnamorphicID(int id) {
        anamorphicID = id;
    }

    public int getBoosterID() {
        return boosterID;
    }

    public int getFrameGuideAspectRatioID() {
        return frameGuideAspectRatioID;
    }

    public void setFrameGuideAspectRatioID(int id) {
        frameGuideAspectRatioID = id;
    }

    public void setFrameGuideAspectRatio(float ratio) {
        // Non-positive or NaN input becomes -1, which hides the guides.
        frameGuideAspectRatio = ratio > 0 ? ratio : -1f;
    }

    public boolean areFrameGuidesVisible() {
        return frameGuideAspectRatio > 0;
    }

    public int getFrameSpecialEffectID() {
        return frameSpecialEffectID;
    }

    public void setFrameSpecialEffectID(int id) {
        frameSpecialEffectID = id;
    }

    public float getViewAngle() {
        return viewAngle;
    }

    public void setViewAngle(float degrees) {
        viewAngle = degrees;
    }

    public float getWideAdapterLensFactor() {
        return wideAdapterLensFactor;
    }

    public void setWideAdapterLensFactor(float factor) {
        // The same guard applies here: non-positive or NaN input becomes the neutral factor 1.
        wideAdapterLensFactor = factor > 0 ? factor : 1f;
    }

    public void setWideAdapterLensEnabled(boolean enabled) {
        wideAdapterLensEnabled = enabled;
    }

    public String getCameraName() {
        return name;
    }

    /** True when the country code is in R.array.vip_countries. */
    public boolean isVIPcountry(String country, Resources res) {
        if (country == null || res == null) return false;
        // Upper-casing with Locale.ROOT makes "de" match "DE" whatever the device locale is.
        return Arrays.asList(res.getStringArray(R.array.vip_countries)).contains(country.toUpperCase(java.util.Locale.ROOT));
    }
}
