package net.galdero.dev.magic_cinema_viewfinder_free.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The saved settings sets, written to and read from the sets file as one object. */
public class SettingsBundleList implements Serializable {
    /**
     * Changing this id makes the saved sets file fail to load.
     */
    private static final long serialVersionUID = 1L;

    private final ArrayList<SettingsBundle> mSettingsBundleList = new ArrayList<SettingsBundle>();

    /**
     * This is the live list, not a copy, so edits through it change the saved sets.
     */
    public List<SettingsBundle> getList() {
        return mSettingsBundleList;
    }

    public void add(SettingsBundle bundle) {
        mSettingsBundleList.add(bundle);
    }

    /**
     * An out-of-range index throws. Later sets shift down by one.
     */
    public void remove(int index) {
        mSettingsBundleList.remove(index);
    }

    public int getCount() {
        return mSettingsBundleList.size();
    }
}
