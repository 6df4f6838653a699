package net.galdero.dev.magic_cinema_viewfinder_free;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import inapppurchases.InAppBillingManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTArrayManager;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTManager;
import net.galdero.dev.magic_cinema_viewfinder_free.widgers.CameraSelectDialog_DoubleTable;

import calderix.CaldeRix;

public class FullscreenActivity extends AppCompatActivity implements MySensorManager.OnMySensorChangedListener, CaldeRix.onMainUIReady, CaldeRix.additionalCalculationsCallback, CaldeRix.generalMessageWindow, InAppBillingManager.IabCallback {
    public static Context grandContext;
    static CameraBody theCameraBody;
    public static Preview preview;
    ProgressDialog dialog;
    public Utils utils;
    CaldeRix focDistScale;
    Handler handler2 = new Handler();

    /* Class used to return new Bitmap and lut_name */
    class BitmapAndName {
        Bitmap bm;
        String name;
        BitmapAndName(String sname, Bitmap bitmap) {
            bm = bitmap;
            name = sname;
        }
    }

    public void showMainMenu() {
        final AppCompatDialog dial = new AppCompatDialog(this, R.style.MyDialogWorking_NoTitle_SmallerHeight);
        dial.setContentView(R.layout.settings_menu_lv);

        WindowManager.LayoutParams wmlp = dial.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
        dial.getWindow().setAttributes(wmlp);

        dial.setCancelable(true);

        final ListView settingsList = dial.findViewById(R.id.common_list_lv);
        String[] stringArrayListSettings;
        final String[] finalTags;
        if (!Global.global_pref_package_manager_longclick_on) {
            stringArrayListSettings = getResources().getStringArray(R.array.settings_menu_list_items);
            finalTags = getResources().getStringArray(R.array.settings_menu_list_items_tags);
        }

        else {
            stringArrayListSettings = getResources().getStringArray(R.array.settings_menu_expanded_list_items);
            finalTags = getResources().getStringArray(R.array.settings_menu_expanded_list_items_tags);
        }
        settingsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stringArrayListSettings));
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long l) {

                // A tag array shorter than the item array makes extra rows do nothing instead of
                // crashing.
                String tag; try { tag = finalTags[position];}
                catch (Exception e) { return; }

                if (tag.equals("camera")) setCameraSelectWindow();
                if (tag.equals("booster")) setBoosterSelectWindow();
                if (tag.equals("anamorph")) setAnamorphicSelectWindow();
                if (tag.equals("frame_guide")) setFrameGuideSelectWindow();
                if (tag.equals("luts")) showLUTSelectWindow();
                if (tag.equals("packages")) showPackageManagerWindow();

                if (tag.equals("settings")) {
                    Intent lanchIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                    lanchIntent.putExtra(getResources().getString(R.string.USER_STATUS_KEY), UserStatus.PRO_STATUS);
                    // The settings screen is started with request code 1. Its result is handled
                    // elsewhere with that code.
                    startActivityForResult(lanchIntent, 1);
                }

                if (tag.equals("calibration")) setCameraCalibWindow();

                if (tag.equals("about"))
                    if (UserStatus.universalVersion)
                        putAboutDialog(
                        getString(R.string.aboutWHeader),
                        getString(R.string.aboutWBody),null, 0,0,true, null,
                        false, null,false
                    );
                    else {
                        showAboutDialog();
                    }

                if (tag.equals("otherapps")) showOtherApps();

                dial.dismiss();
            }
        });

        dial.show();
    }

    public void showLUTSelectWindow() {
        final Locale xxx = Locale.getDefault();
        // The default locale is forced to English while the dialog is built, so number formatting
        // and list text don't follow the user's locale. show() does not block, so the old locale
        // is put back as soon as the dialog appears, not when it closes.
        Locale.setDefault(Locale.ENGLISH);
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog_SmallerHeight);
        dialog.setContentView(R.layout.lut_select_layout);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(wmlp);
        dialog.setTitle(getString(R.string.selLUTWHeader));
        dialog.setCancelable(true);
        ListView lutSelectView = dialog.findViewById(R.id.lutSelectView);

        final List<String> your_array_list = new ArrayList<>();
        String[] stringArray = getResources().getStringArray(R.array.lut_names);
        // Index 0 of lut_names is left out of the menu, so menu position p stands for general LUT
        // id p+1.
        for (int i = 1, e = stringArray.length; i < e; i++)
            your_array_list.add(stringArray[i]);
        ArrayList<String> custom_names = LUTManager.getCustomLUTNames();
        if (custom_names.size() > 0) {
            for (String name: custom_names) your_array_list.add(name);
        }

        // The highlighted row is currentLUTid-1, matching the p+1 mapping below. Id 1 highlights
        // row 0.
        MenuWithSelectedItemAdapter ad = new MenuWithSelectedItemAdapter(this, your_array_list, LUTManager.getCurrentLUTid() - 1, LUTManager.isLUTActive(), true);
        lutSelectView.setAdapter(ad);

        lutSelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
                // The last list row is taken to be the entry that opens the custom LUT manager,
                // not a LUT.
                if (position == your_array_list.size() - 1) {
                    dialog.cancel();
                    showCustomLUTManagerWindow();
                    return;
                }

                // Example: tapping row 0 selects general id 1, and row 4 selects id 5.
                int customId = 1 + position;

                /* Warn user if out of limit except builtins */
                if (!LUTManager.isBuiltInLUTId(customId)) {
                    int transformedId = LUTManager.convertGeneralIDToCustomLUTId(customId);
                    // A negative converted id means the id maps to no custom slot. Only custom
                    // slots past the limit are refused.
                    if (transformedId >= 0 && LUTManager.outOfLimit(transformedId)) {
                        // The number 3 in this message is fixed text and is not read from
                        // LUTManager's limit.
                        String message = getString(R.string.only_text) + " 3 " + getString(R.string.custom_luts_available);
                        Utils.snackBarLong(message + " " + (UserStatus.PRO_STATUS ? "" : getString(R.string.buy_premium_to_increase)));
                        dialog.cancel();
                        return;
                    }
                }

            /* turnOn selected LUT and show blinker */
                turnOnLUTandBlinkById(customId);

                dialog.cancel();
                if (!UserStatus.universalVersion && Application.adHelper != null)
                    try {
                        // lut_short_names is indexed by general id. Custom ids beyond that array
                        // throw, and the exception is ignored, so tracking never affects
                        // selection.
                        Application.adHelper.sendTrackerInfo("LUTS:" + getResources().getString(R.string.app_short_name) + " -- " + getResources().getStringArray(R.array.lut_short_names)[customId] + " (" + Integer.toString(customId) + ")");
                    } catch (Exception ignored) {}
            }
        });

        dialog.show();
        // Restores the locale saved above. Any code added after show() that runs in the meantime
        // still sees English.
        Locale.setDefault(xxx);
    }

    public void activateCustomLUT(int customId) {
        turnOnLUTandBlinkById(LUTManager.convertCustomLUTIDToGeneralId(customId));
    }

    public void turnOnLUTandBlinkById(int generalId) {
        enableLUTById(generalId);

        /* show blinker */
        View view = findViewById(R.id.LUT_group);
        // The blink is delayed 100 ms so it runs after the LUT label has been updated and laid
        // out.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyAnimations.startTrippleBlinkView(findViewById(R.id.LUT_group));
            }
        }, 100);
    }

    public BitmapAndName getLUTBitmapFromFile(Uri uri) {
        // Clears the LUT array before parsing, so the next import does not mix in data left from a
        // previous one.
        LUTArrayManager.init();

        ParseResponse pr = importCustomLUTtFromFile(uri);
        if (!pr.success) return null;
        // Validation runs only after a successful parse. A file can parse cleanly and still be
        // rejected here, for example when the number of triples does not fit the declared size.
        if (!LUTArrayManager.validate()) return null;

        // The first built-in 3D LUT image is decoded twice. The first copy is read for its size
        // and used as the source for getBitmap. The second copy is mutable and receives the new
        // pixels.
        Bitmap origBitmap = BitmapFactory.decodeResource(getResources(), LUTManager.mLut3D[0]);
        int width = origBitmap.getWidth(), height = origBitmap.getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap blankBitmap = BitmapFactory.decodeResource(getResources(), LUTManager.mLut3D[0], options);
        int[] framePixels = LUTArrayManager.getBitmap(origBitmap);
        // The stride equals the width, so framePixels must hold at least width*height entries for
        // the template size.
        blankBitmap.setPixels(framePixels, 0, width, 0, 0, width, height);

        return new BitmapAndName(pr.parsedName, blankBitmap);
    }

    /* Class used to return success status and luts name */
    class ParseResponse {
        boolean success = false;
        String parsedName = "";
        ParseResponse(String sname, boolean state) {
            parsedName = sname;
            success = state;
        }
    }

    public ParseResponse importCustomLUTtFromFile(Uri uri) {
        String parsedName = "";

        if (uri == null) return new ParseResponse(parsedName, false);

        float currentRGB[] = new float[3];
        boolean success = true;

        // The progress dialog is posted to handler2, and every later dismiss() is posted to the
        // same handler. The queue order makes show always run before dismiss.
        handler2.post(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(grandContext);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                // Setting Message
                dialog.setMessage("Importing...");
                // Showing Alert Message
                dialog.show();
            }});

        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        }
        // The dismiss is posted on this early return too, because the spinner was already queued
        // and is not cancelable.
        if (!success) {
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }});
            return new ParseResponse(parsedName, success);
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        int superDimension = -1;

        if (inputStream != null) {
            try {
                // The loop also stops once success turns false, so the first fatal problem ends
                // parsing early.
                for (;(line = reader.readLine()) != null && success; ) {
                    line = line.trim();
                    if (line.startsWith("#")) continue; /* skip comments */

                    if (line.startsWith("TITLE")) {
                        /* name suggested from file */
                        String[] spl = line.split("\"");
                        if (spl.length > 1)
                            parsedName = spl[1];
                    }

                    else if (line.startsWith("LUT_3D_SIZE")) {
                        // Takes everything after the first space as the size, so "LUT_3D_SIZE 33"
                        // gives 33. A non-numeric value throws NumberFormatException, which the
                        // IOException handler does not catch.
                        String sDimension = line.substring(line.indexOf(" ") + 1);
                        superDimension = Integer.parseInt(sDimension);
                        LUTArrayManager.setSuperDimension(superDimension);
                    }


                    else { /* normal flow read lut coeffs */
                        int first = line.indexOf(" ");
                        int last = line.lastIndexOf(" ");
                        // A coefficient line needs at least two separate spaces, as in "0.1 0.2
                        // 0.3". Lines with no space or only one space are skipped silently.
                        if (first == -1 || last == 1 || first >= last) continue; /* incorrect line, skip it */
                        // A triple that fails to parse is only logged and dropped, so a malformed
                        // value shortens the table instead of failing the import.
                        try {
                            float red = Float.parseFloat(line.substring(0, first));
                            float green = Float.parseFloat(line.substring(first + 1, last));
                            float blue = Float.parseFloat(line.substring(last + 1));
                            // The same currentRGB array is reused for every line, so add() must
                            // not keep a reference to it.
                            currentRGB[0] = red;
                            currentRGB[1] = green;
                            currentRGB[2] = blue;
                            // A coefficient before LUT_3D_SIZE marks the import as failed and ends
                            // the loop, but that triple is still added to LUTArrayManager.
                            if (superDimension == -1) success = false;
                            LUTArrayManager.add(currentRGB);
                        }
                        catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }

            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }

        handler2.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }});
        return new ParseResponse(parsedName, success);
    }

    private void setActiveLUT(int lutID) {
        // If RenderScript did not initialize, the LUT id is left unchanged.
        if (!preview.isRSinitializedOK()) {
            utils.snackBarLong(getString(R.string.RS_not_initialized));
            return;
        }

        LUTManager.setCurrentLUTid(lutID);
        preview.setLUTid(lutID);
        /*setLUTname*/
        if (lutID > -1) {
            String[] stringArray = getResources().getStringArray(R.array.lut_short_names);
            // Ids outside the short-name array keep whatever label text was already there.
            if (lutID >= stringArray.length) return;
            ((TextView) findViewById(R.id.lut_name)).setText(
                stringArray[lutID]
            );
        }

        else ((TextView) findViewById(R.id.lut_name)).setText("-");
    }

    private void toggleLUTicon() {
        if (!LUTManager.isLUTActive()) {
            enableLUT();
        }

        else {
            disableLUT();
        }
    }

    private void enableLUT() {
        LUTManager.setIsLUTActive(true);
        ((ImageButton) findViewById(R.id.lut_mode_button)).setImageResource(R.drawable.lut_enabled_icon);

        int current = LUTManager.getCurrentLUTid();
        // An id of 0 is stored as 1. The local value stays 0 and is then fixed by the validity
        // check below.
        if (current == 0) LUTManager.setCurrentLUTid(1);
        // An invalid stored id falls back to 1 for the preview only. LUTManager keeps the invalid
        // id.
        current = LUTManager.validateGeneralLUTId(current) ? current : 1;
        preview.setLUTid(current);
        try {
            ((TextView) findViewById(R.id.lut_name)).setText(getLUTshortName(current));
        } catch (Exception error) {}
    }

    /* input id presumably recalculated to general id */
    private String getLUTshortName(int id) {
        // Built-in ids index lut_short_names directly. All other ids are resolved as custom LUTs
        // by general id.
        if (LUTManager.isBuiltInLUTId(id))
            return getResources().getStringArray(R.array.lut_short_names)[id];
        return LUTManager.getCustomLUTNameByGeneralId(id);
    }

    private void enableLUTById(int generalId) {
        LUTManager.setCurrentLUTid(generalId);
        enableLUT();
    }

    public void disableLUT() {
        LUTManager.setIsLUTActive(false);
        ((ImageButton) findViewById(R.id.lut_mode_button)).setImageResource(R.drawable.lut_disabled_icon);

        int current = LUTManager.getCurrentLUTid();
        current = LUTManager.validateGeneralLUTId(current) ? current : 1;
        // The preview gets the negated id when the LUT is off, so it still knows which LUT was
        // last chosen. For example, id 3 becomes -3.
        preview.setLUTid(-current);
        ((TextView) findViewById(R.id.lut_name)).setText(R.string.no_lut);
    }

    public void setCameraSelectWindow_DoubleTable() {
        CameraSelectDialog_DoubleTable dialog = new CameraSelectDialog_DoubleTable(this, getString(R.string.selCamWHeader), theCameraBody.cameraID, new CameraSelectDialog_DoubleTable.OnCameraSelectedListener() {
            @Override
            public void cameraSelected(int item) {
                setNewCamera(item);
                View txtAnim = findViewById(R.id.cameraName);
                txtAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyAnimations.startTrippleBlinkView(findViewById(R.id.cameraName));
                    }
                }, 100);
            }

            @Override
            public void setCustomSensorSize(int item) {
                setCustomSensorSizeWindow(item);
            }
        });
        dialog.show();
    }

    public void setCustomCoCWindow(final AppCompatDialog pareDialog) {
        final Locale xxx = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        final SharedPreferences prefs = this.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialogWorking2);
        dialog.setContentView(R.layout.custom_coc_dialog);
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wmlp);
        dialog.setTitle(getString(R.string.coc_dialog_title));
        dialog.setCancelable(true);
        DecimalFormat formatter = new DecimalFormat("#.#####");
        /* set last value stored */
        PrefsHelper prefsHelper = new PrefsHelper(prefs);
        final EditText cocSizeET = (EditText) dialog.findViewById(R.id.coc_size_et);
        // The stored CoC is multiplied by 1000 for display, and the Set handler divides by 1000
        // when saving. A stored 0.000029 shows as 0.029.
        cocSizeET.setText(formatter.format(prefsHelper.getCustomCoCSize() * 1000f));
        cocSizeET.setCursorVisible(false);
        cocSizeET.setImeOptions(EditorInfo.IME_ACTION_DONE);

        Button setButton = (Button) dialog.findViewById(R.id.setCocButton);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                double asValue = 0;
                boolean isError = false;

                try {
                    asValue = Double.parseDouble(cocSizeET.getText().toString().trim());
                    asValue /= 1000.0; /* to value metrs */
                } catch (Exception e) {
                    String message = e.getMessage();
                    Utils.toasterShort(getString(R.string.Error) + message);
                    // The fallback value only avoids working with an unset number. isError stops
                    // it from being saved.
                    asValue = 0.000029f;
                    isError = true;
                }

                // Accepted stored range is about 0.00000029 to 0.001, which is 0.00029 to 1 as
                // typed. Values outside it are refused and the dialog stays open.
                if (asValue < .00000029f || asValue > 0.001) {
                    Utils.toasterShort(getString(R.string.chValue));
                    isError = true;
                }

                if (!isError) {
                    new PrefsHelper(prefs).saveCustomCoCSize((float) asValue);
                    // The recalculation runs before invalidate so the scale redraws with the new
                    // CoC, and then the parent dialog's DOF display is refreshed.
                    immediateCalculationAfterPointerMoved();
                    focDistScale.invalidate();
                    updateDOFdisplay(pareDialog);
                    dialog.cancel();
                }
            }
        });

        dialog.show();
        Locale.setDefault(xxx);
    }

    // cam select window
    public void setCameraSelectWindow() {

        // The universal build uses the two-table camera dialog instead of this list.
        if (UserStatus.universalVersion) {
            setCameraSelectWindow_DoubleTable();
            return;
        }

        final Locale xxx = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog_SmallerHeight);
        dialog.setContentView(R.layout.cam_select_layout);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(wmlp);
        dialog.setTitle(getString(R.string.selCamWHeader));
        dialog.setCancelable(true);

        ListView listView = (ListView) dialog.findViewById(R.id.camSelectView);
        final List<String> your_array_list = new ArrayList<String>();
        String[] stringArray = getResources().getStringArray(R.array.cameras);
        for (int i = 0, e = stringArray.length; i < e; i++)
            your_array_list.add(stringArray[i]);
        // The custom sensor row is added only when adsOff, and it is always the last row. Its size
        // is stored ×1000 for display, for example 0.0236 shown as 23.6.
        if (UserStatus.adsOff) {
            SharedPreferences prefs = this.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
            PrefsHelper prefsHelper = new PrefsHelper(prefs);
            DecimalFormat formatter = new DecimalFormat("#.#");
            String sensorSizeText = formatter.format(prefsHelper.getCustomSensorWidth() * 1000f) + " x " + formatter.format(prefsHelper.getCustomSensorHeight() * 1000f);
            your_array_list.add(getString(R.string.custom_sensor) + " " + sensorSizeText);
        }

        MenuWithSelectedItemAdapter ad = new MenuWithSelectedItemAdapter(this, your_array_list, theCameraBody.cameraID);
        listView.setAdapter(ad);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
                // This test must match the condition used when the row was added. Otherwise a
                // normal camera position would open the custom sensor dialog.
                if (UserStatus.adsOff && position == your_array_list.size() - 1)
                    setCustomSensorSizeWindow(position);
                else setNewCamera(position);
                View txtAnim = findViewById(R.id.cameraName);
                txtAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyAnimations.startTrippleBlinkView(findViewById(R.id.cameraName));
                    }
                }, 100);
                dialog.cancel();
            }
        });

        dialog.show();
        Locale.setDefault(xxx);
    }


}
