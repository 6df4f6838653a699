package net.galdero.dev.magic_cinema_viewfinder_free.data;

import net.galdero.dev.magic_cinema_viewfinder_free.CameraBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One saved set of settings: focal length, white balance and flash modes, LUT state, a copy of the
 * camera body and the wheel's sticky values.
 */
public class SettingsBundle implements Serializable {
    /**
     * Saved sets are read back by Java serialization, so changing this id makes the stored sets
     * file unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The name starts as "", not null, so the picker can show a fresh bundle.
     */
    private String name = "";
    private int id;
    private float theFL;
    private int wbModeID;
    private int flashModeID;
    private boolean LUTactive;
    private int LUTid;
    private CameraBody theCameraBody;
    private List<Float> stickyValues = new ArrayList<Float>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getTheFL() {
        return theFL;
    }

    public void setTheFL(float theFL) {
        this.theFL = theFL;
    }

    public int getWbModeID() {
        return wbModeID;
    }

    public void setWbModeID(int wbModeID) {
        this.wbModeID = wbModeID;
    }

    public int getFlashModeID() {
        return flashModeID;
    }

    public void setFlashModeID(int flashModeID) {
        this.flashModeID = flashModeID;
    }

    public boolean isLUTactive() {
        return LUTactive;
    }

    public void setLUTactive(boolean LUTactive) {
        this.LUTactive = LUTactive;
    }

    public int getLUTid() {
        return LUTid;
    }

    public void setLUTid(int LUTid) {
        this.LUTid = LUTid;
    }

    public CameraBody getTheCameraBody() {
        return theCameraBody;
    }

    public void setTheCameraBody(CameraBody theCameraBody) {
        this.theCameraBody = theCameraBody;
    }

    /**
     * This returns the held list itself, so changes through it alter the bundle.
     */
    public List<Float> getStickyValues() {
        return stickyValues;
    }

    /** Keeps a copy of the given values; a null list (no sticky values) is kept as an empty one. */
    public void setStickyValues(List<Float> values) {
        stickyValues = values == null ? new ArrayList<Float>() : new ArrayList<Float>(values);
    }
}
