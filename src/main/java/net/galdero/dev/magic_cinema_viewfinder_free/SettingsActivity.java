package net.galdero.dev.magic_cinema_viewfinder_free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Its preferences are stored in the default shared preferences; the main
 * screen applies them in updatePerSettings when this activity (request code 1) returns.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * addPreferencesFromResource is deprecated on PreferenceActivity, and only that warning is
     * silenced.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
