package net.galdero.dev.magic_cinema_viewfinder_free;

/**
 * Settings and state shared by the whole app. The defaults match the defaults that
 * FullscreenActivity.updatePerSettings reads from the preferences.
 */
public class Global {
    /**
     * Static fields start from these values in every new process, until the preferences are read.
     */
    public static int globalCurrentCameraId = 0;

    public static boolean global_pref_haptic_feedback = true;
    public static boolean keep_guides_bright = true;
    /**
     * CaldeRix reads these two: long-click editing of sticky values, and the confirming dialog.
     */
    public static boolean global_pref_long_click_edit_sticky = true;
    public static boolean global_pref_prompt_when_editing = true;
    public static boolean global_pref_package_manager_longclick_on = false;
    public static boolean use_png_format = false;
    public static boolean keep_images_small = false;
    public static boolean crop_images_to_frame_guide = false;
    public static boolean include_meta_data = true;
    public static boolean should_auto_rotate = false;
    public static boolean global_pref_sticky_strngth_harder_on = true;
    public static boolean global_pref_location_service_on = false;
    public static boolean global_pref_change_camera_icon_onscreen = true;

    /** Counts as a purchase in onQueryFinished; no setting or app code sets it, only a test may. */
    public static boolean test_pref_premium_activated = false;
}
