package net.galdero.dev.magic_cinema_viewfinder_free.luts;

import net.galdero.dev.magic_cinema_viewfinder_free.Application;
import net.galdero.dev.magic_cinema_viewfinder_free.R;
import net.galdero.dev.magic_cinema_viewfinder_free.StaticLUTList;
import net.galdero.dev.magic_cinema_viewfinder_free.UserStatus;

import java.util.ArrayList;

/**
 * The LUT state of the app. A general LUT id numbers the built-in LUTs first (0 .. mLut3D.length-1,
 * 0 being the neutral one) and then the custom LUTs of the list.
 */
public class LUTManager {
    /**
     * With N built-in LUTs, general id N is custom index 0 and id N+3 is custom index 3.
     */
    public static final int[] mLut3D = StaticLUTList.mLut3D;
    /** Custom LUTs a free user may use. */
    public static final int FREE_CUSTOM_LUTS = 3;

    private static boolean lutActive = false;
    /**
     * Starts at 1, the lowest id validateGeneralLUTId accepts.
     */
    private static int currentLUTid = 1;
    private static CustomLUTList customLUTList = new CustomLUTList();

    public static boolean isLUTActive() {
        return lutActive;
    }

    public static void setIsLUTActive(boolean active) {
        lutActive = active;
    }

    public static int getCurrentLUTid() {
        return currentLUTid;
    }

    public static void setCurrentLUTid(int id) {
        currentLUTid = id;
    }

    public static boolean isBuiltInLUTId(int generalId) {
        return generalId >= 0 && generalId < mLut3D.length;
    }

    /** An id the user can pick: a built-in LUT other than the neutral one, or an existing custom LUT. */
    public static boolean validateGeneralLUTId(int generalId) {
        // Id 0 is excluded here even though isBuiltInLUTId accepts it.
        return generalId >= 1 && generalId < mLut3D.length + customLUTList.getCount();
    }

    /** The index in the custom list; negative for a built-in id. */
    public static int convertGeneralIDToCustomLUTId(int generalId) {
        // There is no upper bound check. getCustomLUTNameByGeneralId checks both ends before it
        // indexes.
        return generalId - mLut3D.length;
    }

    public static int convertCustomLUTIDToGeneralId(int customId) {
        return customId + mLut3D.length;
    }

    public static CustomLUTList getCustomLUTList() {
        return customLUTList;
    }

    public static void setCustomLUTList(CustomLUTList list) {
        // A null list becomes an empty one, so getCount and getNames are never called on null.
        customLUTList = list == null ? new CustomLUTList() : list;
    }

    /** The custom LUT names, then the row that opens the custom LUT manager. */
    public static ArrayList<String> getCustomLUTNames() {
        ArrayList<String> names = customLUTList.getNames();
        // Appended after the custom names, so it follows the last custom LUT.
        names.add(Application.mApplicationContext.getString(R.string.manage_custom_luts));
        return names;
    }

    public static String getCustomLUTNameByGeneralId(int generalId) {
        int customId = convertGeneralIDToCustomLUTId(generalId);
        // Built-in ids and ids past the list show "-".
        if (customId < 0 || customId >= customLUTList.getCount()) return "-";
        return customLUTList.getItem(customId).getShortName();
    }

    /** A free user may use only the first FREE_CUSTOM_LUTS custom LUTs. */
    public static boolean outOfLimit(int customId) {
        // customId is a list index, so a free user gets indices 0, 1 and 2; pro users have no
        // limit.
        return !UserStatus.PRO_STATUS && customId >= FREE_CUSTOM_LUTS;
    }
}
