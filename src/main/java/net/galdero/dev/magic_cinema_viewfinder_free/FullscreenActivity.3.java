package net.galdero.dev.magic_cinema_viewfinder_free;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import inapppurchases.InAppBillingManager;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import net.galdero.dev.magic_cinema_viewfinder_free.data.SettingsBundleList;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTManager;
import net.galdero.dev.magic_cinema_viewfinder_free.widgers.SpecialEffectsView;

import calderix.CaldeRix;

/**
 * Main viewfinder screen. Many fields are static, so their values outlive the instance and are
 * shared by every code path that reaches them through the class. Static helpers such as setVis and
 * setInvis work only after onCreate has assigned them.
 */
public class FullscreenActivity extends AppCompatActivity implements MySensorManager.OnMySensorChangedListener,
        CaldeRix.onMainUIReady, CaldeRix.additionalCalculationsCallback, CaldeRix.generalMessageWindow, InAppBillingManager.IabCallback {

    static Dialog globalDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    public MaterialDesign mMaterialDesign;
    FrameLayout previewWithOverlaysHostView;
    FrameLayout previewWithOverlaysView;
    TextView aspectRatioIndex, anamorphicIndex;
    static Overlay mOverlay;
    TextView viewAngle;
    public Utils utils;
    CaldeRix mCaldeRix;
    static CameraBody theCameraBody;
    private ImageView autoFocusConfirmationImage;
    public static Preview preview;
    RelativeLayout totalView;
    private Uri mRequestingAppUri;
    static InAppBillingManager mInAppPurchaseManager;
    TextView bigCentralDisplay;
    private AppCompatActivity mActivity;
    private SettingsBundleList mSettingsBundleList = new SettingsBundleList();
    private ImageView gpsIcon;
    TextView bigCentralDisplayBooster;
    TextView bigCentralDisplayAnamorph;
    static View progressGroup;
    public int launches;
    public int selfPromoLaunchCount;
    public boolean AFEnabled;
    public boolean expoLockButtonEnabled;
    FloatingActionButton fab;
    RelativeLayout newControlPanel;
    public PermissionsManager permMan;
    RelativeLayout caldeRixParent;
    RelativeLayout caldeRixParent2;

    private boolean extMemory = true;
    int frameCount = 1;
    boolean neverClickedYellowTriange = true;
    boolean dofWasOpened = false;
    private boolean hasTappedNewFrameGuide = false;
    public boolean isVIP = true;
    public boolean global_critical_permissions_failure = false;
    boolean longClickIsPossible = true;
    private boolean settingsRestoredWithPreview = false;
    String cameraExifString = null;
    String frameExifText = null;
    String tiltExifString = null;
    String pitchExifString = null;

    public SettingsBundleList getSetModelList() {
        return mSettingsBundleList;
    }

    /**
     * Throws a NullPointerException if it is called before onCreate has found progress_group,
     * because progressGroup is static and starts out null.
     */
    static void setVis() {
        progressGroup.setVisibility(View.VISIBLE);
    }

    static void setInvis() {
        progressGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * This is a no-op until onCreate has bound the special effects view, so callers may use it
     * early without crashing.
     */
    public static void setSpecialEffectsMargins(int margins, int topMargin) {
        if (mSpecialEffectsView == null) {
            return;
        }
        mSpecialEffectsView.setMargins(margins, topMargin);
        mSpecialEffectsView.invalidate();
    }

    private static ImageButton lastSavedImageButton;
    public static Context grandContext;
    public Handler handAmaz = new Handler();
    public float dpCoeff;
    int theFL;

    private static SpecialEffectsView mSpecialEffectsView;

    static MySensorManager theSensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static context is set first, because MyLocationManager.init, the AdHelper runnable
        // and the Overlay below all read grandContext rather than this.
        grandContext = this;
        mMaterialDesign = new MaterialDesign();
        setWindowParameters();

        // The density comes from the system resources, not the activity's. On a 3x screen it is
        // 3.0, so 10 dp maps to 30 px.
        dpCoeff = Resources.getSystem().getDisplayMetrics().density;

        Intent intent = getIntent();
        String action = intent.getAction();
        mActivity = this;
        // When another app launched this screen to take a photo, the output URI it supplied is
        // kept. A non-null value later stops the intro from showing in restoreSettings.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            mRequestingAppUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }

        UserStatus.universalVersion = new net.galdero.dev.magic_cinema_viewfinder_free.Which().getWhich();
        // The universal build forces pro status and no ads before any views or billing objects are
        // created, so every later check sees the final status.
        if (UserStatus.universalVersion) {
            UserStatus.PRO_STATUS = true;
            UserStatus.adsOff = true;
            UserStatus.premiumType = 3;
        }

        previewWithOverlaysView = (FrameLayout) findViewById(R.id.preview_with_overlays);
        previewWithOverlaysHostView = (FrameLayout) findViewById(R.id.preview_with_overlays_host);

        totalView = (RelativeLayout) findViewById(R.id.total_view);

        // The preview is built before the permission check and attached to camera_preview at once.
        // restoreSettings returns early while preview is null.
        preview = new Preview(this, totalView, getImageRotation());
        ((ViewGroup) findViewById(R.id.camera_preview)).addView(preview);

        permMan = new PermissionsManager(this);
        checkPermissions();

        gpsIcon = (ImageView) findViewById(R.id.gps_icon);

        MyLocationManager.init(grandContext);
        MyLocationManager.getInstance().setUp();
        gpsIcon.setImageResource(R.drawable.gps_icon_off);

        utils = new Utils(this, totalView);
        Utils.init(this, totalView);

        autoFocusConfirmationImage = (ImageView) findViewById(R.id.autoFocusConfirmationImage);
        autoFocusConfirmationImage.setVisibility(View.INVISIBLE);

        // Posting to the root view delays AdHelper creation until after the first layout pass.
        // Code that reads Application.adHelper must allow for null until then, as
        // onScaleFinishedMove does.
        totalView.post(new Runnable() {
            public void run() {
                Application.adHelper = new AdHelper(grandContext, handAmaz);
            }
        });

        theCameraBody = new CameraBody();
        isVIP = theCameraBody.isVIPcountry(Locale.getDefault().getCountry(), getResources());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Only non-universal builds create the billing manager, so mInAppPurchaseManager stays
        // null in the universal build. The universal build wires the DOF and settings button here
        // instead.
        if (!UserStatus.universalVersion) {
            // The key is made by joining four string resources in order. Changing their order or
            // count changes the key that is passed in.
            mInAppPurchaseManager = new InAppBillingManager(this, getString(R.string.key_part1) + getString(R.string.key_part2) + getString(R.string.key_part3) + getString(R.string.key_part4));
        } else {
            UserStatus.adsOff = true;
            UserStatus.PRO_STATUS = true;

            initDOF_and_settings_Button(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dofLaunch();
                }
            });
        }

        // The dialog field is static, so it is reset here to drop any dialog reference left by an
        // earlier instance.
        globalDialog = null;

        progressGroup = findViewById(R.id.progress_group);
        lastSavedImageButton = (ImageButton) findViewById(R.id.last_captured_image);
        lastSavedImageButton.setVisibility(View.INVISIBLE);
        lastSavedImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri lastScanUri = Utils.getLastScannedImageUri();
                if (lastScanUri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setType("image/*");
                    intent.setData(lastScanUri);
                    // No app may be able to handle ACTION_VIEW for this image. The exception is
                    // caught so that tapping the thumbnail cannot crash the activity.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.snackBarLong(getString(R.string.make_shot_first_to_see_the_gallery));
                }
            }
        });

        ImageButton changeCamerasButton = (ImageButton) findViewById(R.id.changeCamerasButton);
        changeCamerasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doChangeCamera();
            }
        });

        mSpecialEffectsView = (SpecialEffectsView) findViewById(R.id.special_effects_view);

        if (Global.global_pref_change_camera_icon_onscreen) {
            if (changeCamerasButton != null) {
                changeCamerasButton.setVisibility(View.VISIBLE);
            }
        }

        bigCentralDisplay = (TextView) findViewById(R.id.bigCentralDisplay);
        bigCentralDisplayBooster = (TextView) findViewById(R.id.bigCentralDisplayBooster);
        bigCentralDisplayAnamorph = (TextView) findViewById(R.id.bigCentralDisplayAnamorph);

        theSensorManager = new MySensorManager(this);

        // The fab, the control panel and mCaldeRix are assigned only in material mode. The fab
        // listener below and the sticky-value loop in restoreSettings dereference them without a
        // check, so they depend on this branch running.
        if (mMaterialDesign.isEnabled()) {
            fab = (FloatingActionButton) findViewById(R.id.fab);
            newControlPanel = (RelativeLayout) findViewById(R.id.new_control_panel);
            caldeRixParent = (RelativeLayout) findViewById(R.id.calderix_parent);
            caldeRixParent2 = (RelativeLayout) findViewById(R.id.calderix_parent_2);
            // The bare numbers passed to CaldeRix are its construction parameters and must match
            // what CaldeRix expects. Their meaning is defined by that class.
            mCaldeRix = new CaldeRix(this, 2f, 55f, 360f, 50f, caldeRixParent2, 5, 6);
            mCaldeRix.setNeed4MainUIadjustmentWhenReady(true);
            mCaldeRix.setFullScreenRollover(5f);
        }

        updatePerSettings();

        // If external storage is not writable, a warning is shown and extMemory is cleared.
        // extMemory stays true otherwise.
        if (!isExternalStorageWritable()) {
            putDialog(getString(R.string.memWarnHeader), R.string.memWarnBody);
            extMemory = false;
        } else {
            extMemory = true;
        }

        setPreviewWithOverlaysPadding(426, 240, 177, 100, 0);

        // AF_ENABLED defaults to true when it has never been saved. It is read from the same
        // MY_PREFS file that restoreSettings uses.
        SharedPreferences restorePrefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
        AFEnabled = restorePrefs.getBoolean("AF_ENABLED", true);

        findViewById(R.id.frame_guide_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFrameGuideSelectWindow();
                ImageView frameSelectionIcon = findViewById(R.id.frame_guide_aspect_ratio_icon);
                frameSelectionIcon.setImageResource(R.drawable.aspect_ratio_icon);
                // This flag is set here but persisted elsewhere. restoreSettings reads it back
                // from TAPPED_FRAME_GUIDE.
                hasTappedNewFrameGuide = true;
            }
        });

        findViewById(R.id.cameraName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCameraSelectWindow();
            }
        });

        findViewById(R.id.LUT_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLUTSelectWindow();
            }
        });

        findViewById(R.id.lut_mode_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLUTicon();
                // The 100 ms delay lets the toggle update the LUT name before it blinks.
                findViewById(R.id.lut_mode_button).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyAnimations.startTrippleBlinkView(findViewById(R.id.lut_name));
                    }
                }, 100);
            }
        });

        findViewById(R.id.lut_mode_button).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MyAnimations.startBlinkView(findViewById(R.id.lut_name));

                // The selector opens after 400 ms so the blink is visible first.
                findViewById(R.id.lut_mode_button).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLUTSelectWindow();
                    }
                }, 400);
                // Returning true consumes the long press, so the normal click toggle does not fire
                // as well.
                return true;
            }
        });

        mOverlay = new Overlay(grandContext, (FrameLayout)previewWithOverlaysView);

        final ImageButton expoLockButton = (ImageButton) findViewById(R.id.expoLockButton);
        // The lock state starts off on every creation and is not restored from preferences, so the
        // button and the camera state agree.
        expoLockButtonEnabled = false;
        expoLockDisable();

        expoLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expoLockButtonEnabled) {
                    expoLockDisable();
                } else {
                    expoLockEnable();
                }
            }
        });

        final ImageButton AFButton = (ImageButton) findViewById(R.id.AFEnabledButton);
        AFButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AFEnabled) {
                    // AF can only be switched on when the camera supports it. Switching it off
                    // needs no check.
                    if (AFAvailable()) {
                        AFEnable(false);
                        AFEnabled = true;
                    } else {
                        Utils.snackBarLong(getString(R.string.af_not_supported_text));
                    }
                } else {
                    AFDisable(true);
                    AFEnabled = false;
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permissions are checked again on each capture, since the user may revoke them
                // while the app runs.
                checkPermissions();
                if (!global_critical_permissions_failure) {
                    pressCapture();
                } else {
                    Utils.snackBarLong(getString(R.string.turn_all_permissions));
                }
            }
        });

        ImageView mWorkAsUsualButton = (ImageView) findViewById(R.id.logo);
        mWorkAsUsualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMainMenu();

            }
        });

        mWorkAsUsualButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (Global.global_pref_package_manager_longclick_on) {

                    if (getSupportFile("sets") != null) {
                        showPackageManagerWindow();
                    } else {
                        Utils.snackBarLong(getResources().getString(R.string.memory_error));
                    }

                }

                // Returning false lets the normal click also run after a long press, so the main
                // menu can open together with the package manager.
                return false;
            }
        });

        viewAngle = (TextView) findViewById(R.id.viewAngle);

        anamorphicIndex = (TextView) findViewById(R.id.anamorphIndex);
        anamorphicIndex.setVisibility(View.INVISIBLE);

        aspectRatioIndex = (TextView) findViewById(R.id.aspectRatioIndex);
        aspectRatioIndex.setVisibility(View.VISIBLE);

        if (mMaterialDesign.isEnabled()) {
            mCaldeRix.setOnScaleMovedListener(new CaldeRix.OnScaleMovedListener() {
                @Override
                public void onScaleMoved(CaldeRix scale, float fraction) {
                    updateFLPassive_2(scale.getCurrFocusDistance());
                    showBigCentralDisplay();
                }

                @Override
                public void onScaleFinishedMove(CaldeRix scale) {
                    updateFL_2(scale.getCurrFocusDistance());

                    // frameCount goes up once per finished wheel move, not on every intermediate
                    // update.
                    frameCount++;

                    hideBigCentralDisplayDelayed();

                    longClickIsPossible = true;

                    if (!UserStatus.universalVersion && Application.adHelper != null) {
                        Application.adHelper.sendTrackerInfo(getResources().getString(R.string.app_short_name) + ": Wheel");
                    }
                }

                @Override
                public void onScaleStartedMove(CaldeRix scale) {
                    updateFLPassive_2(scale.getCurrFocusDistance());
                    showBigCentralDisplay();

                    // Long clicks are blocked while the scale is being dragged and allowed again
                    // in onScaleFinishedMove.
                    longClickIsPossible = false;

                }

            });
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Restores saved state once the preview exists. The flag makes repeat calls no-ops, so the
     * launch counters and dialogs below run at most once per instance.
     */
    private void restoreSettings() {
        if (preview == null) {
            return;
        }
        if (settingsRestoredWithPreview) {
            return;
        }
        settingsRestoredWithPreview = true;

        loadSetList();
        loadLUTList();

        SharedPreferences restorePrefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);

        Global.globalCurrentCameraId = restorePrefs.getInt("currentCameraId", 0);

        launches = restorePrefs.getInt("launches", 0);
        // The counter counts this launch, so a fresh install gives 1 here. It is incremented but
        // not written back in this method.
        launches++;
        if (mRequestingAppUri == null && (launches == 1 || utils.checkAllDialogs)) {
            showIntro();
        }

        selfPromoLaunchCount = restorePrefs.getInt("new_rsb_promo", 0);
        selfPromoLaunchCount++;

        neverClickedYellowTriange = restorePrefs.getBoolean("NEVER_CLICKED", true);

        hasTappedNewFrameGuide = restorePrefs.getBoolean("TAPPED_FRAME_GUIDE", false);
        // On the first launch the frame guide counts as already tapped, so new users never see the
        // "new" badge icon.
        if (launches == 1) {
            hasTappedNewFrameGuide = true;
        }
        if (hasTappedNewFrameGuide) {
            ImageView frameSelectionIcon = findViewById(R.id.frame_guide_aspect_ratio_icon);
            frameSelectionIcon.setImageResource(R.drawable.aspect_ratio_icon);
        }

        dofWasOpened = restorePrefs.getBoolean("DOF_WAS_OPENED", false);
        theFL = restorePrefs.getInt("focusLength", 35);

        // Failures while restoring a setting leave the default special effect in place. The
        // exception is silently ignored.
        try {
            int savedSpecEffectMode = restorePrefs.getInt("specEffectMode", 0);
            mSpecialEffectsView.setMode(savedSpecEffectMode);
            theCameraBody.setFrameSpecialEffectID(savedSpecEffectMode);
        } catch (Exception e) {
            // nothing
        }

        try {
            int camIndex = restorePrefs.getInt("cameraID", 0);
            setNewCamera(camIndex);

            int savedBoosterID = restorePrefs.getInt("boosterID", 0);
            setNewBooster(savedBoosterID);

            float savedBooster = restorePrefs.getFloat("currBooster", 1f);
            mOverlay.setBoosterCoeff(savedBooster);
            updateBooster();
        } catch (Exception e) {
            setNewCamera(0);
            setNewBooster(0);
            mOverlay.setBoosterCoeff(1f);
            updateBooster();
        }

        try {
            String localCountry = Locale.getDefault().getCountry();
            int savedOverlay = 0;
            // The default frame guide is 0 for ID and IN and 1 everywhere else. A saved value
            // always takes precedence.
            if (!localCountry.equals("ID") && !localCountry.equals("IN")) {
                savedOverlay = restorePrefs.getInt("frameID", 1);
            } else {
                savedOverlay = restorePrefs.getInt("frameID", 0);
            }
            setFrameGuideOverlay(savedOverlay);
        } catch (Exception e) {
            setFrameGuideOverlay(0);
        }

        try {
            initLUTMode();
        } catch (Exception e) {
            disableLUT();

            // If LUT init fails, LUTs are disabled and the current id falls back to 1.
            LUTManager.setCurrentLUTid(1);
        }

        if (preview != null && preview.getIsZoomSupported()) {
            // -1 means no zoom was saved, and the camera's current zoom is left as it is.
            int savedZoomFactor = restorePrefs.getInt("zoomFactor", -1);
            if (savedZoomFactor != -1) {
                preview.setZoom_factor(savedZoomFactor);
                preview.updateCameraZoom();
            }
        }

        if (theCameraBody != null) {
            int savedAnamorphicIndex = restorePrefs.getInt("anamorphicIndex", 0);
            setNewAnamorphicIndex(savedAnamorphicIndex);

            PrefsHelper theHelper = new PrefsHelper(restorePrefs);
            theCameraBody.addOnOpticalAdapterAnamorphicIndex = theHelper.getAddOnAnamorphicAdapterIndex();
        }

        // The calibration hint shows on the 2nd and 6th launches, or always when checkAllDialogs
        // is set.
        if (launches == 2 || launches == 6 || utils.checkAllDialogs) {
            putDialogWith2Images(getString(R.string.MaybeCalibrationHeader), getString(R.string.MaybeCalibrationText1), null, R.drawable.calib_menu_item, 0, false, null, false, null, false);
        }

        if (selfPromoLaunchCount == 4) {
            showRaySBPromoDialog();
        }

        Application.incrementLaunchesAfterRewVideosIntroduced();

        float theHorAngle = new PrefsHelper(restorePrefs).getHorAngle(Global.globalCurrentCameraId);
        if (mOverlay != null) {
            // The saved angle is converted with Math.toDegrees, so it is stored in radians. 0
            // means none was saved.
            if (theHorAngle != 0) {
                mOverlay.setAngle((float) Math.toDegrees(theHorAngle));
            } else {
                if (mOverlay.mCamera == null) {
                    final Handler wh = new Handler();
                    mOverlay.qNeedToGetDefaultAngle = true;
                    // poll until the overlay has a camera, then apply the default angle on the UI thread
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 1; i < 5000; ++i)
                                try {
                                    TimeUnit.MILLISECONDS.sleep(200);
                                    if (mOverlay.mCamera != null) {
                                        // Overlay and view updates must run on the UI thread, so
                                        // they are posted through a Handler created on that
                                        // thread.
                                        wh.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mOverlay.setDefaultAngle();
                                                updateViewAngle();
                                                updateFL_2(theFL);
                                            }
                                        });
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                    Log.d("T THREAD", "EXCEPTION");
                                    e.printStackTrace();
                                    break;
                                }
                        }

                    });
                    t.start();

                } else {
                    mOverlay.setDefaultAngle();
                }
            }
        }

        int dof_metrics = restorePrefs.getInt("dof_metrics", -1);
        // A missing value (-1) defaults the DOF dialog metrics to 1.
        if (dof_metrics == -1) {
            theCameraBody.dof_dialog_metrics = 1;
        } else {
            theCameraBody.dof_dialog_metrics = dof_metrics;
        }

        float savedWideLensAdapter = restorePrefs.getFloat("wideLensAdapter", 1f);
        theCameraBody.setWideAdapterLensFactor(savedWideLensAdapter);

        int stickyValuesNumber = restorePrefs.getInt("sticky_values_number", -1);
        // -1 means no sticky list was saved and the defaults are kept. 0 clears the list. Entries
        // saved as -1 are skipped.
        if (stickyValuesNumber != -1) {
            mCaldeRix.mScaleCalc.emptyStickyList();
            if (stickyValuesNumber != 0) {
                for (int i = 0; i < stickyValuesNumber; ++i) {
                    float a = restorePrefs.getFloat("sticky_value_" + i, -1f);
                    if (a != -1f) {
                        mCaldeRix.mScaleCalc.addNewValue(a);
                    }
                }
            }
        }

        Global.keep_guides_bright = restorePrefs.getBoolean("frame_guide_bright", true);
        setFrameGuideColor();
    }

}
