package net.galdero.dev.magic_cinema_viewfinder_free;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import inapppurchases.InAppBillingManager;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.galdero.dev.magic_cinema_viewfinder_free.widgers.SpecialEffectsView;

import calderix.CaldeRix;

@SuppressWarnings("deprecation")
/*
                       Main class
 */
public class FullscreenActivity extends AppCompatActivity implements
        MySensorManager.OnMySensorChangedListener,
        CaldeRix.onMainUIReady, CaldeRix.additionalCalculationsCallback, CaldeRix.generalMessageWindow,
        InAppBillingManager.IabCallback {


    static CameraBody theCameraBody;
    static Overlay mOverlay;
    private static SpecialEffectsView mSpecialEffectsView;

    FrameLayout previewWithOverlaysView;


    int theFL;

    TextView aspectRatioIndex;
    TextView anamorphicIndex;


    public void setNewCamera(int camera_id) {

        // An id equal to the number of entries in R.array.cameras is the custom-sensor slot, one
        // past the last preset; it is built from the saved width and height and skips the preset
        // path below. Any other id outside the range falls back to camera 0.
        if (camera_id >= getResources().getStringArray(R.array.cameras).length ||
                camera_id < 0) {
            if (camera_id == getResources().getStringArray(R.array.cameras).length) {
                DecimalFormat df = new DecimalFormat("#.#");
                SharedPreferences prefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
                double w = (new PrefsHelper(prefs)).getCustomSensorWidth();
                double h = (new PrefsHelper(prefs)).getCustomSensorHeight();

                // The saved sizes are scaled by 1000 for the label, one decimal at most, so a
                // width of 0.036 and a height of 0.024 read "36 x 24".
                String hrepr = df.format(w * 1000.0) + " x " + df.format(1000.0 * h);
                setCurrentCustomCamera(w, h, camera_id, hrepr);
                return;
            }
            camera_id = 0;
        }
        theCameraBody.cameraID = camera_id;
        theCameraBody.name = getResources().getStringArray(R.array.cameras)[camera_id];
        theCameraBody.shortname = getResources().getStringArray(R.array.cameras_short_names)[camera_id];
        theCameraBody.setAspectRatio(1.78f);

        // The preset sensor width is scaled by 1000 and halved, so an entry of "0.036" gives
        // sensorHalfWidth = 18.
        theCameraBody.sensorHalfWidth = (float) Double.parseDouble(getResources().getStringArray(R.array.sensors)[camera_id]) * 1000.0f / 2f; //setting sensor size

        // aspect ratio of the sensor, 0 if not given
        Double ratio = 0.;
        // A ratio entry that is missing or not a number leaves the ratio at 0, which means "not
        // given".
        try {
            ratio = Double.parseDouble(getResources().getStringArray(R.array.ratio)[camera_id]);
        } catch (Exception e) {
        }

        float fratio = ratio.floatValue();
        theCameraBody.setSensorAspectRatio(fratio);
        ((TextView) findViewById(R.id.cameraName)).setText(getResources().getStringArray(R.array.cameras_short_names)[camera_id]);
        updateViewAngle();
        // The overlay is recalculated last, after every camera field and the view angle have been
        // set, so it sees the new sensor width.
        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true);
    }







    public void setBoosterSelectWindow() {
        // The default locale is switched to English while the dialog is built and put back once it
        // is shown. Everything created in between therefore formats with English rules.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);


        final AppCompatDialog dialog = new AppCompatDialog(this,
                R.style.MyDialog_SmallerHeight);

        dialog.setContentView(R.layout.booster_select_layout);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(lp);


        dialog.setTitle(getString(R.string.selBoosterWHeader));
        dialog.setCancelable(true);

        ListView boosterSelectView = (ListView) dialog.findViewById(R.id.boosterSelectView);
        List<String> your_array_list = new ArrayList<String>();
        String strItems[] = getResources().getStringArray(getBoostersItemsArrayID());

        for (int i = 0; i < strItems.length; i++) {
            your_array_list.add(strItems[i]);
        }
        // Free users get one extra row after the real boosters. Its position equals the length of
        // the booster array, and the click handler keys on that.
        if (!UserStatus.PRO_STATUS) {
            your_array_list.add(getString(R.string.get_other_boosters));
        }
        ListAdapter bitemsArrayAdapter =
                new MenuWithSelectedItemAdapter(this, your_array_list, theCameraBody.getBoosterID());
        boosterSelectView.setAdapter(bitemsArrayAdapter);

        boosterSelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only positions inside the booster array select a booster. The extra row opens
                // the premium offer instead, and only for free users.
                if (position < getResources().getStringArray(getBoostersItemsArrayID()).length) {
                    setNewBooster(position);
                    // The coefficient is handed to the overlay before update(), so the
                    // recalculation already uses the new booster.
                    mOverlay.setBoosterCoeff(theCameraBody.boosterCoeff);
                    mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true);
                    updateBooster();
                    updateViewAngle();
                    dialog.cancel();
                } else {
                    if (!UserStatus.PRO_STATUS) {
                        sendTrackerQuestForPremium("from other boosters");
                        dialog.cancel();
                        showPremiumFeaturesUnlockWindow();

                    }
                }
            }
        });

        dialog.show();
        // This runs right after show(), not when the dialog closes, so a click handled later runs
        // under the restored locale.
        Locale.setDefault(saved);
    }




    public void setNewBooster(int booster_id) {
        if (theCameraBody == null) return;
        // An out-of-range id resets to booster 0. This can happen when the saved id came from the
        // longer premium list.
        if (booster_id > getResources().getStringArray(getBoostersCoeffArrayID()).length - 1)
            booster_id = 0;
        theCameraBody.boosterID = booster_id;
        // The coefficient array and the item array must have the same length and order, because
        // the one id indexes both.
        theCameraBody.boosterCoeff = (float) Double.parseDouble(getResources().getStringArray(getBoostersCoeffArrayID())[booster_id]);
        theCameraBody.boosterName = getResources().getStringArray(getBoostersItemsArrayID())[booster_id];
        // A failed recalculation is only logged, so the booster fields stay set even if the
        // overlay could not be updated.
        try {
            mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true); //calculate overlays
            updateViewAngle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (previewWithOverlaysView != null) {
            previewWithOverlaysView.invalidate();
        }
    }

    /**
     * The premium and free lists are picked by PRO_STATUS at each call. Ids stored under one
     * status are checked again against the other status's lengths.
     */
    private int getBoostersItemsArrayID() {
        int idbooster = R.array.boosters;
        if (UserStatus.PRO_STATUS) {
            idbooster = R.array.premium_boosters;
        }
        return idbooster;
    }

    private int getBoostersCoeffArrayID() {
        int idboostercoef = R.array.boosters_coeff;
        if (UserStatus.PRO_STATUS) {
            idboostercoef = R.array.premium_boosters_coeff;
        }
        return idboostercoef;
    }


    public void showAboutDialog() {
        putAboutDialog(getString(R.string.aboutWHeader), getString(R.string.aboutWBody), getString(R.string.textBottom), 0, 0, false, null, false, null, false);
    }

    public void showOtherApps() {
        Intent intent = new Intent(getApplicationContext(), OtherApps.class);
        startActivity(intent);
    }


    private void showBuyUniversalDialog() {
        int icon_id = R.drawable.buy_universal_version;
        int icon_id2 = 0;
        putDialogWith2Images(getString(R.string.aboutUniversal), getString(R.string.pleaseBuyUniversal), null, icon_id, icon_id2, true, getString(R.string.universalURL), false, null, false);
    }


    /*
     *      Anamorphic module
     */


    public void setAnamorphicSelectWindow() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);


        final AppCompatDialog dialog = new AppCompatDialog(this,
                R.style.MyDialog_SmallerHeight);

        dialog.setContentView(R.layout.anamorphic_select_layout);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(lp);


        dialog.setTitle(getString(R.string.selAnamorphWHeader));
        dialog.setCancelable(true);

        ListView anamorphicSelectView = (ListView) dialog.findViewById(R.id.anamorphicSelectView);
        List<String> your_array_list = new ArrayList<String>();
        String strItems[] = getResources().getStringArray(getAnamorphicItemsArrayID());

        for (int i = 0; i < strItems.length; i++) {
            your_array_list.add(strItems[i]);
        }
        // The extra premium row sits at the index equal to the anamorphics array length. The
        // handler compares against getAnamorphicsArrayID(), not the item-name array, so the two
        // arrays must have the same length.
        if (!UserStatus.PRO_STATUS) {
            your_array_list.add(getString(R.string.get_other_anamorphics));
        }
        ListAdapter bitemsArrayAdapter =
                new MenuWithSelectedItemAdapter(this, your_array_list, theCameraBody.getAnamorphicID());
        anamorphicSelectView.setAdapter(bitemsArrayAdapter);

        anamorphicSelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position < getResources().getStringArray(getAnamorphicsArrayID()).length) {
                    setNewAnamorphicIndex(position);
                    dialog.cancel();
                } else {
                    if (!UserStatus.PRO_STATUS) {
                        sendTrackerQuestForPremium("from other anamorphs");
                        dialog.cancel();
                        showPremiumFeaturesUnlockWindow();
                    }
                }
            }
        });

        dialog.show();
        Locale.setDefault(saved);
    }


    private void setNewAnamorphicIndex(int anamorphic_id) {
        if (theCameraBody == null) return;
        String[] aitems = getResources().getStringArray(getAnamorphicsArrayID());
        // An out-of-range index resets to 0, the first anamorphic entry.
        if (anamorphic_id > aitems.length - 1) {
            anamorphic_id = 0;
        }
        theCameraBody.setAnamorphicID(anamorphic_id);
        theCameraBody.setNewAnamorphicCoeff(Float.parseFloat(aitems[anamorphic_id]));
        // A coefficient of exactly 1 counts as "no anamorphic" and hides the badge. Any other
        // value is shown as, for example, "2.0X".
        if (theCameraBody.getAnamorphicCoeff() == 1) {
            try {
                anamorphicIndex.setVisibility(TextView.INVISIBLE);
            } catch (NullPointerException e) {
                Utils.snackBarLong("ERROR: low memory");
            }
        } else {
            String st = theCameraBody.getAnamorphicCoeff() + "X";
            anamorphicIndex.setText(st);
            anamorphicIndex.setVisibility(TextView.VISIBLE);
            // The blink starts 100 ms later, after the view has become visible.
            anamorphicIndex.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyAnimations.startTrippleBlinkView(anamorphicIndex);

                }
            }, 100);
        }
        try {
            mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true); //calculate overlays
            updateViewAngle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (previewWithOverlaysView != null)
            previewWithOverlaysView.invalidate();
    }


    private int getAnamorphicItemsArrayID() {
        int id = R.array.anamorphic_items;
        if (UserStatus.PRO_STATUS) {
            id = R.array.premium_anamorphic_items;
        }
        return id;
    }

    private int getAnamorphicsArrayID() {
        int id = R.array.anamorphics;
        if (UserStatus.PRO_STATUS) {
            id = R.array.premium_anamorphics; //premium feature
        }
        return id;
    }


    /*
     *      Frame Guides module
     */
    public void showFrameGuideAndSpecialEffectsMenu() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);


        final AppCompatDialog dialog = new AppCompatDialog(this,
                R.style.MyDialog_SmallerHeight);

        dialog.setContentView(R.layout.frame_guide_select_layout);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(lp);


        dialog.setTitle(getString(R.string.frame_guide_grid_title));
        dialog.setCancelable(true);

        ListView frameGuideSelectView = (ListView) dialog.findViewById(R.id.frameGuideSelectView);
        List<String> your_array_list = new ArrayList<String>();
        String strItems1[] = getResources().getStringArray(getSpecialEffectsArrayID());

        for (int i = 0; i < strItems1.length; i++) {
            your_array_list.add(strItems1[i]);
        }
        // The list holds the special effects first and then the frame guides. This length is where
        // the two groups meet, and the adapter and click handler both use it to tell them apart.
        int overlays_group_len = strItems1.length;


        String strItems2[] = getResources().getStringArray(getFrameGuideItemsArrayID());

        for (int i = 0; i < strItems2.length; i++) {
            your_array_list.add(strItems2[i]);
        }

        if (!UserStatus.PRO_STATUS) {
            your_array_list.add(getString(R.string.get_other_aspect_ratios));
        }
        ListAdapter bitemsArrayAdapter =
                new MenuWithSelectedItemAndTwoListsAdapter(this, your_array_list, theCameraBody.getFrameSpecialEffectID(),
                        overlays_group_len, theCameraBody.getFrameGuideAspectRatioID());
        frameGuideSelectView.setAdapter(bitemsArrayAdapter);

        frameGuideSelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions below the boundary are special effects. The next group are frame
                // guides, offset by the boundary. Past both is the premium row, shown to free
                // users only.
                if (position < overlays_group_len) {
                    setFrameSpecialEffect(position);
                    dialog.cancel();
                } else {
                    if (position < overlays_group_len + getResources().getStringArray(getFrameGuideItemsArrayID()).length) {
                        setFrameGuideOverlay(position - overlays_group_len);
                        dialog.cancel();
                        findViewById(R.id.frame_guide_group).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyAnimations.startTrippleBlinkView(findViewById(R.id.frame_guide_group));
                            }
                        }, 100);
                    } else {
                        if (!UserStatus.PRO_STATUS) {
                            sendTrackerQuestForPremium("from other guides");
                            dialog.cancel();
                            showPremiumFeaturesUnlockWindow();
                        }
                    }

                }

            }
        });

        dialog.show();
        Locale.setDefault(saved);

    }


    public void setFrameGuideSelectWindow() {
        showFrameGuideAndSpecialEffectsMenu();
    }


    /**
     * The item, short-name and coeff arrays for frame guides share one index and must stay in
     * step, both in the free set and in the premium set.
     */
    final int getFrameGuideItemsArrayID() {
        int id = R.array.frame_guide_items;
        if (UserStatus.PRO_STATUS) {
            id = R.array.premium_frame_guide_items;
        }
        return id;
    }

    private int getFrameGuideItemsArrayShortNamesID() {
        int id = R.array.frame_guide_items_shortname;
        if (UserStatus.PRO_STATUS) {
            id = R.array.premium_frame_guide_items_shortnames;
        }
        return id;
    }

    final int getFrameGuideCoeffArrayID() {
        int id = R.array.frame_guide_coeff;
        if (UserStatus.PRO_STATUS) {
            id = R.array.premium_frame_guide_coeff;
        }
        return id;
    }


    private void setFrameSpecialEffect(int special_effect) {
        theCameraBody.setFrameSpecialEffectID(special_effect);
        mSpecialEffectsView.setMode(special_effect);
        try {
            mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true); //calculate overlays
            updateViewAngle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (previewWithOverlaysView != null)
            previewWithOverlaysView.invalidate();
    }


    final void setFrameGuideOverlay(int frame_guide) {
        float validguide = -1;
        String[] aitems = getResources().getStringArray(getFrameGuideCoeffArrayID());
        // The setter stops early if anything it needs is missing, and then leaves the guide state
        // untouched.
        if (aitems == null) return;
        if (theCameraBody == null) return;
        if (aspectRatioIndex == null) return;

        // An out-of-range guide falls back to index 1, not 0, so a guide stays on screen.
        if (frame_guide > aitems.length - 1) frame_guide = 1;
        // index 0 means no frame guide (-1)
        if (frame_guide > 0) try {
            validguide = Float.parseFloat(aitems[frame_guide]);
        } catch (Exception e) {
        }

        // The ratio is stored before the overlay is updated, so the recalculation uses the new
        // guide.
        theCameraBody.setFrameGuideAspectRatio(validguide);
        theCameraBody.setFrameGuideAspectRatioID(frame_guide);
        aspectRatioIndex.setText(getResources().getStringArray(getFrameGuideItemsArrayShortNamesID())[frame_guide]);
        if (validguide == -1) mOverlay.setNeed4FramesGuides(false);
        else mOverlay.setNeed4FramesGuides(true);
        try {
            mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true); //calculate overlays
            updateViewAngle();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (previewWithOverlaysView != null)
            previewWithOverlaysView.invalidate();
    }

    private void setFrameGuideColor() {
        // The four guide images always change together, so the corner segments always share the
        // same brightness.
        if (Global.keep_guides_bright) {
            ((ImageView) findViewById(R.id.LeftGuide)).setImageResource(R.drawable.unified_corner_segment);
            ((ImageView) findViewById(R.id.RightGuide)).setImageResource(R.drawable.unified_corner_segment);
            ((ImageView) findViewById(R.id.UpperGuide)).setImageResource(R.drawable.unified_corner_segment);
            ((ImageView) findViewById(R.id.BottomGuide)).setImageResource(R.drawable.unified_corner_segment);
        } else {
            ((ImageView) findViewById(R.id.LeftGuide)).setImageResource(R.drawable.unified_corner_segment_dim);
            ((ImageView) findViewById(R.id.RightGuide)).setImageResource(R.drawable.unified_corner_segment_dim);
            ((ImageView) findViewById(R.id.UpperGuide)).setImageResource(R.drawable.unified_corner_segment_dim);
            ((ImageView) findViewById(R.id.BottomGuide)).setImageResource(R.drawable.unified_corner_segment_dim);
        }
        try {
            mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true); //calculate overlays
            updateViewAngle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    //// get all technical info
    public String getTechInfo() {
        // This is a debug string built from the current overlay fields. The text before the pixel
        // sizes is labelled "indevFL", but theFL itself is printed under "FL".
        String res = "FL=" + theFL
                + " indevHorView=" + (Math.toDegrees(mOverlay.getInDeviceHorAngleRads()))
                + " indevHVATan=" + mOverlay.indeviceHalfHorizAngleTan +
                " indevFL:" +
                mOverlay.pixelWidth + " | " + mOverlay.pixelHeight + mOverlay.getIndeviceAspectRatio()
                +
                " boost: " + mOverlay.getBoosterCoeff()
                + " overlays: " + mOverlay.Hshift + " | " + mOverlay.Vshift + " | "
                ;

        return res;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        showMainMenu();
        return false;
    }


    public void putDialog(String title, int aboutWBody) {
        SpannableString s = new SpannableString(Html.fromHtml(getResources().getString(aboutWBody)));
        TextView tv = new TextView(this);
        tv.setText(s);
        // A mask of -1 sets every auto-link bit, so plain URLs, emails and the like become links,
        // alongside the HTML links that LinkMovementMethod makes clickable.
        tv.setAutoLinkMask(-1);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setPadding(8, 2, 8, 4);
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setTitle(title);
        dlgAlert.setCancelable(true);
        dlgAlert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        dlgAlert.setView(tv);
        dlgAlert.show();
    }


    public void rateUsShow() {
        putDialogWith2Images(getString(R.string.rateUsHeader), getString(R.string.rateUsText1),
                getString(R.string.rateUsText2), R.drawable.banner_rateus, 0, true,
                getString(R.string.rateUsURL1), true, getString(R.string.rateUsURL2), false);
    }


    public void showRateTheApp() {
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
//Create and show the dialog.


        RateTheAppFragment newFragment = new RateTheAppFragment();

        Bundle data = new Bundle();
        // The version is passed to the fragment as an empty string.
        String version = "";
        data.putString("version", version);
        newFragment.setArguments(data);


        // The fragment's show() commits its own transaction; ft is an empty transaction committed
        // separately. A failure here, such as showing after the state was saved, is only logged.
        try {
            newFragment.show(getSupportFragmentManager(), "rate");
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }


}
