package net.galdero.dev.magic_cinema_viewfinder_free;

import android.Manifest;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import inapppurchases.InAppBillingManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.galdero.dev.magic_cinema_viewfinder_free.SetListFragment.SetPickerDialog;
import net.galdero.dev.magic_cinema_viewfinder_free.data.SettingsBundle;
import net.galdero.dev.magic_cinema_viewfinder_free.data.SettingsBundleList;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.CustomLUTList;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.CustomLUTManagerDialog;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.CustomLUTObject;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTManager;

import calderix.CaldeRix;

public class FullscreenActivity extends AppCompatActivity implements MySensorManager.OnMySensorChangedListener, CaldeRix.onMainUIReady, CaldeRix.additionalCalculationsCallback, CaldeRix.generalMessageWindow, InAppBillingManager.IabCallback {
    // major objects and parts
    public MaterialDesign mMaterialDesign;
    public static Preview preview;
    static CameraBody theCameraBody;
    static Overlay mOverlay = null;
    public Utils utils;
    RelativeLayout totalView;
    TextView bigCentralDisplay, bigCentralDisplayAnamorph, bigCentralDisplayBooster;
    CaldeRix mCaldeRix;
    private SettingsBundleList mSettingsBundleList = new SettingsBundleList();
    int theFL;
    FloatingActionButton fab;

    Handler handler2 = new Handler();
    public boolean global_critical_permissions_failure = false;

    private int currentWBModeID, currentFlashModeID;

    class BitmapAndName{
        Bitmap bm;
        String name;

        BitmapAndName(String n, Bitmap b){
            bm = b;
            name = n;
        }
    }

    // LUTs
    private void showCustomLUTManagerWindow() {
        // Create new fragment and transaction
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        CustomLUTManagerDialog dialogFragment = new CustomLUTManagerDialog();
        dialogFragment.setArguments(new Bundle());
        dialogFragment.show(fm, "lut manager");
        ft.commit();
    }

    public boolean addNewCustomLUT(Uri uri, String prefix) {
        String newName = uri.getLastPathSegment();
        int occurences = newName.lastIndexOf("/");
        if (occurences>-1){
            try {
                newName = newName.substring(occurences + 1);
            } catch (Exception e){
                e.printStackTrace();
            }
            if (newName == null) {
                return false;
            } else if (newName.length()==0) {
                return false;
            }
        }

        BitmapAndName result = getLUTBitmapFromFile(uri);
        if (result.bm != null) {
            appendCustomLUT(new CustomLUTObject(prefix + "__" + result.name + "__" + newName, result.bm));
            return true;
        } else {
            return false;
        }
    }

    public void appendCustomLUT(CustomLUTObject lut) {
        LUTManager.getCustomLUTList().add(lut);
        Log.d("MainActivity", "customLUTS.size = " + LUTManager.getCustomLUTList().getCount());
    }

    // settings sets
    private void showPackageManagerWindow() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        SetPickerDialog setPickerDialog = new SetPickerDialog(FullscreenActivity.this, R.style.MyDialog);
        setPickerDialog.setCancelable(true);
        setPickerDialog.show();
        Locale.setDefault(locale);
    }

    private void saveSetList() {
        File file = getSupportFile("sets");
        if (file == null) return;

        String name = file.getAbsolutePath();
        SettingsBundleList sets = mSettingsBundleList;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(name);
            ObjectOutputStream out = new ObjectOutputStream(fileOutputStream);
            out.writeObject(sets);
            out.close();
        } catch (Exception e) {
            Log.d("MainActivity", "IOException = " + e.getMessage());
            Utils.snackBarLong("IOException = " + e.getMessage());
        }
    }

    private void saveLUTList() {
        File file = getSupportFile("lut");
        if (file == null) return;

        String name = file.getAbsolutePath();
        CustomLUTList luts = LUTManager.getCustomLUTList();
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(name);
            ObjectOutputStream out = new ObjectOutputStream(fileOutputStream);
            out.writeObject(luts);
            out.close();
        } catch (Exception e) {
            Log.d("MainActivity", "IOException = " + e.getMessage());
            Utils.snackBarLong("IOException = " + e.getMessage());
        }
    }

    private void loadLUTList() {
        if (global_critical_permissions_failure) return;

        CustomLUTList sets = new CustomLUTList();
        File file = getSupportFile("lut");
        if (file == null) return;
        String name = file.getAbsolutePath();

        try {
            FileInputStream fileInputStream = new FileInputStream(name);
            ObjectInputStream in = new ObjectInputStream(fileInputStream);
            sets = (CustomLUTList) in.readObject();
            in.close();
        } catch (IOException e) {
            Log.d("MainActivity", "IOException = " + e.getMessage());
            Utils.snackBarLong("IOException = " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            sets = new CustomLUTList();
        } finally {
            LUTManager.setCustomLUTList(sets);
        }
    }

    private void loadSetList() {
        if (global_critical_permissions_failure) return;

        SettingsBundleList sets = new SettingsBundleList();
        File file = getSupportFile("sets");
        if (file == null) return;
        String name = file.getAbsolutePath();

        try {
            FileInputStream fileInputStream = new FileInputStream(name);
            ObjectInputStream in = new ObjectInputStream(fileInputStream);
            sets = (SettingsBundleList) in.readObject();
            in.close();
        } catch (IOException e) {
            Log.d("MainActivity", "IOException = " + e.getMessage());
            Utils.snackBarLong("IOException = " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            sets = new SettingsBundleList();
        } finally {
            mSettingsBundleList = sets;
        }
    }

    public void activateSettingsBundle(int positionSettingsBundle) {
        SettingsBundleList s = mSettingsBundleList;
        if (s==null) return;
        if (s.getList()==null) {
            throw new IllegalArgumentException("MainActivity" + "mSettingsBundleList.mSettingsBundleList is null");
        } else if (s.getList().size()==0) {
            return;
        }
        if (positionSettingsBundle<1 || positionSettingsBundle>s.getList().size()){
            throw new IllegalArgumentException("MainActivity" + " positionSettingsBundle = " + positionSettingsBundle);
        }
        SettingsBundle settingsBundle = s.getList().get(positionSettingsBundle-1);

        CameraBody someCameraBody = new CameraBody(settingsBundle.getTheCameraBody());
        theCameraBody = someCameraBody;

        setNewCamera(someCameraBody.cameraID);
        setNewBooster(someCameraBody.boosterID);

        mOverlay.setBoosterCoeff(theCameraBody.boosterCoeff);
        setNewAnamorphicIndex(someCameraBody.getAnamorphicID());
        // set frameguides aspect ratio
        int id = someCameraBody.getFrameGuideAspectRatioID();
        int len = getResources().getStringArray(getFrameGuideItemsArrayID()).length;
        if (id < len){
            String[] coeffr = getResources().getStringArray(getFrameGuideCoeffArrayID());
            float coeff = Float.parseFloat(coeffr[id]);
            if (coeff == -1f) {
                mOverlay.setNeed4FramesGuides(false);
                setFrameGuideOverlay(id);
            } else {
                mOverlay.setNeed4FramesGuides(true);
                setFrameGuideOverlay(id);
            }
        }


        // lut
        setActiveLUT(settingsBundle.getLUTid());
        if (settingsBundle.isLUTactive()) {
            enableLUT();
        } else {
            disableLUT();
        }

        // unify camera size data
        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true);
        updateBooster();
        updateViewAngle();

        setCurrentWBMode(settingsBundle.getWbModeID());
        setCurrentFlashMode(settingsBundle.getFlashModeID());

        // scale
        List<Float> list = settingsBundle.getStickyValues();
        int len2 = list.size();
        mCaldeRix.mScaleCalc.emptyStickyList();
        if (len2 != 0) {
            for (int i=0; i<len2; i++){
                float value = list.get(i);
                if (value == -1f) continue;
                mCaldeRix.mScaleCalc.addNewValue(value);
            }
        }
        mCaldeRix.requestLayout();
        updateFL_2(settingsBundle.getTheFL());

        updateUIParameters();
    }

    public void appendBundle (SettingsBundle sb) {
        mSettingsBundleList.add(sb);
    }

    public SettingsBundle prepareCurrentSet() {
        SettingsBundle currentSet = new SettingsBundle();
        currentSet.setName("<" + getString(R.string.current_settings) + ">");
        currentSet.setId(1);
        currentSet.setTheFL(theFL);
        currentSet.setWbModeID(currentWBModeID);
        currentSet.setFlashModeID(currentFlashModeID);
        currentSet.setLUTactive(LUTManager.isLUTActive());
        currentSet.setLUTid(LUTManager.getCurrentLUTid());
        currentSet.setTheCameraBody(new CameraBody(theCameraBody));
        currentSet.setStickyValues(mCaldeRix.mScaleCalc.getScaleValueListClone());
        return currentSet;
    }

    public void deleteSettingsBundle(int selected_position) {
        if (selected_position<0 || selected_position>=mSettingsBundleList.getCount()) {
            throw new IllegalArgumentException("MainActivity" + " deleteSettingsBundle : selected_position = " + selected_position);
        }
        mSettingsBundleList.remove(selected_position);
    }

    public File getSupportFile(String mode) {
        File path = getImageFolder();
        if (!path.exists()) {
            if (!path.mkdirs()) {
                Log.d("MainActivity", "failed to create directory");
                return null;
            }
        }

        // timestamp for the log file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File result = null;
        switch (mode) {
            case "lut":
                result = new File(path.getPath() + File.separator + getResources().getString(R.string.app_short_name) + "_custom_luts.ser");
                break;
            case "sets":
                result = new File(path.getPath() + File.separator + getResources().getString(R.string.app_short_name) + "_settings_sets.ser");
                break;
            case "log":
                result = new File(path.getPath() + File.separator + "log_" + timeStamp + ".txt");
                break;
        }
        return result;
    }

    // main callbacks
    public void cameraReady_Callback() {
        PrefsHelper ph = new PrefsHelper(getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE));
        float ang = ph.getHorAngle(Global.globalCurrentCameraId);
        if (mOverlay == null) return;
        if (ang != 0f){
            mOverlay.setAngle((float) Math.toDegrees(ang));
        } else {
            mOverlay.setDefaultAngle();
        }
        updateViewAngle();
        ph.saveHorAngle(Global.globalCurrentCameraId, (float)mOverlay.indeviceHorViewAngle);

        updateFLPassive_2(mCaldeRix.getCurrFocusDistance());
        updateFL_2(mCaldeRix.getCurrFocusDistance());
    }

    public void previewReady_Callback() {
        if(UserStatus.universalVersion) {
            UserStatus.PRO_STATUS = true;
            UserStatus.adsOff = true;
            UserStatus.premiumType = 3;
        }
        restoreSettings();
        updateUIParameters();


        initFlash();
        initWBMode();

        expoLockDisable(false);
        preview.setSafe(true);
    }

    private void doChangeCamera() {
        // save mOverlay angle for the current camera
        PrefsHelper ph = new PrefsHelper(getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE));
        ph.saveHorAngle(Global.globalCurrentCameraId, (float) mOverlay.indeviceHorViewAngle);
        Preview.advanceToNextCameraId();

        onStop();

        if (preview!=null) try {
            preview.setSafe(false);
            preview.destroyPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ViewGroup preview_layout = (ViewGroup)findViewById(R.id.camera_preview);
        preview_layout.removeView(preview);
        preview = null;
        Utils.toasterShort("Camera No. " + Global.globalCurrentCameraId);
        preview = new Preview(FullscreenActivity.this, totalView, getImageRotation());
        preview_layout.addView(preview);
        disableLUT();
        preview.continueWithNextCamera();

        updateFLPassive_2(mCaldeRix.getCurrFocusDistance());
        updateFL_2(mCaldeRix.getCurrFocusDistance());
    }

    // permissions management
    private void checkPermissions() {
        boolean camera_permission_granted = PermissionsManager.checkPermission(Manifest.permission.CAMERA);
        if (!camera_permission_granted) PermissionsManager.requestPermission(Manifest.permission.CAMERA);
        boolean read_permission_granted = PermissionsManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean write_permission_granted = PermissionsManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!read_permission_granted || !write_permission_granted) PermissionsManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean internet_permission_granted = true;
        if (!UserStatus.PRO_STATUS) {
            internet_permission_granted = PermissionsManager.checkPermission(Manifest.permission.INTERNET);
            if (!internet_permission_granted) PermissionsManager.requestPermission(Manifest.permission.INTERNET);
        }
        if (!write_permission_granted || !read_permission_granted) global_critical_permissions_failure = true;
        if (!camera_permission_granted || !internet_permission_granted) global_critical_permissions_failure = true;
    }

    // warnings
    public void initWarningFragment() {
        ShowMessageFragment.init();
    }
    private void sendCameraPermissionWarning(){
        sendWarning(PermissionsManager.getRationale((Manifest.permission.CAMERA)));
    }
    private void sendInternetPermissionWarning(){
        sendWarning(PermissionsManager.getRationale((Manifest.permission.INTERNET)));
    }
    private void sendStoragePermissionWarning(){
        sendWarning(PermissionsManager.getRationale((Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }
    private void sendWarning(String warning){
        ShowMessageFragment.sendMessage(warning);
    }
    public void showWarningFragment(){
        if (!ShowMessageFragment.isFragmentEmpty()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ShowMessageFragment.getFragment().show(fm, "warning");
            ft.commit();
        } else {
            ShowMessageFragment.clear();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean write_permission_granted = PermissionsManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean read_permission_granted = PermissionsManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean internet_permission_granted = PermissionsManager.checkPermission(Manifest.permission.INTERNET);
        boolean camera_permission_granted = PermissionsManager.checkPermission(Manifest.permission.CAMERA);
        if (camera_permission_granted && read_permission_granted && write_permission_granted && (internet_permission_granted || UserStatus.PRO_STATUS)) {
            activateAppAfterCriticalFailure();
        }
    }

    public void activateAppAfterCriticalFailure() {
        // critical failure
        global_critical_permissions_failure = false;
    }

    @Override
    public void onMainUIReadyDetector() {
        if (mMaterialDesign.isEnabled()) {
            setupFab();
            // update UI
            updateViewAngle();
            if (theFL != 0) updateFL_2(theFL);
        }
    }

    private void setWindowParameters() {
        /**
         *  Disable android system keyboard and activity title, enable always-on screen mode.
         *  */
        hideAllSystemUi();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (mMaterialDesign.isEnabled()) setContentView(R.layout.layout_2_0);
    }

    private void hideAllSystemUi() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT > 13) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() { @Override public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // nothing is done when the status bar reappears
                        }
                    }
                });
            }
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
        }
    }

    // re-hide the system bars when the window regains focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    private void showBigCentralDisplay() {
        handler2.removeCallbacks(hideBigCentralDisplay);
        bigCentralDisplay.setVisibility(View.VISIBLE);
        if (mOverlay.getBoosterCoeff()!=1.0) bigCentralDisplayBooster.setVisibility(View.VISIBLE);
        if (theCameraBody.getAnamorphicCoeff()!=1.0f) bigCentralDisplayAnamorph.setVisibility(View.VISIBLE);
        fab.setVisibility(View.INVISIBLE);
    }

}
