/*
 * Shows a screen with one row; tapping it asks the system to open the other app's store page
 * through a market: link.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/** Lists the maker's other app (the one of the promo dialog); a tap opens its store page. */
public class OtherApps extends Activity {
    static final String OTHER_APP_URL = "market://details?id=net.galdero.dev.raystoryboard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_apps);
        findViewById(R.id.other_app_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no installed app handles market: links, startActivity throws
                // ActivityNotFoundException; the toast then tells the user there is no store,
                // instead of the activity crashing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(OTHER_APP_URL)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(OtherApps.this, R.string.other_apps_no_store, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
