package net.galdero.dev.magic_cinema_viewfinder_free;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import inapppurchases.InAppBillingManager;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTManager;

import calderix.CaldeRix;

public class FullscreenActivity extends AppCompatActivity
implements MySensorManager.OnMySensorChangedListener, CaldeRix.onMainUIReady, CaldeRix.additionalCalculationsCallback,
        CaldeRix.generalMessageWindow,
        InAppBillingManager.IabCallback{


    public MaterialDesign mMaterialDesign;
    boolean neverClickedYellowTriange = true;
    boolean dofWasOpened = false;
    static Dialog globalDialog;

    public float floatingPitchAngle;
    public float floatingTiltAngle;


    TextView focalLength_tv;
    TextView FLText;
    TextView wheelValue;
    TextView viewAngle;


    static MySensorManager theSensorManager;
    public static Preview preview;
    static CameraBody theCameraBody;
    static Overlay mOverlay;

    public static Context grandContext;

    CaldeRix mCaldeRix;


    /**
     * Billing and promo section
     */

    int launchesWithNewAF = 0;

    static InAppBillingManager mInAppPurchaseManager;

    private int promoMay2016LaunchCount;

    int theFL;

    private Object semaphoreSafePreviewResume;

    public int launches;
    public int selfPromoLaunchCount;
    private static long backPressed_timestamp;

    public boolean freshProgram;
    public boolean magicFolderExists;
    public boolean isVIP = true;

    private boolean hasTappedNewFrameGuide = false;



    @Override
    public void onBackPressed(){
        // A second back press within 2000 ms of the previous one finishes the activity; otherwise
        // a hint is shown. The timestamp is static, so it outlives this activity instance.
        if (backPressed_timestamp + 2000 > System.currentTimeMillis()){
            finish();
        } else
            utils.snackBarLong(getString(R.string.press_back_text));

        // Refreshed on every press, so each press that does not exit starts a new two-second
        // window.
        backPressed_timestamp = System.currentTimeMillis();
    }


    @Override
    protected void onStop(){

        saveSetList();
        saveLUTList();

        // We need an Editor object to make preference changes.
        // All objects are from android.context.Context

        SharedPreferences settings = getSharedPreferences("MY_PREFS", MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("currentCameraId", Global.globalCurrentCameraId);
        editor.putInt("focusLength", theFL);
        editor.putInt("cameraID", theCameraBody.cameraID);
        editor.putInt("boosterID", theCameraBody.boosterID);

        editor.putInt("frameID", theCameraBody.getFrameGuideAspectRatioID());
        editor.putInt("specEffectMode", theCameraBody.getFrameSpecialEffectID());

        editor.putInt("anamorphicIndex", theCameraBody.getAnamorphicID());

        editor.putInt("dof_metrics", theCameraBody.dof_dialog_metrics);
        editor.putFloat("wideLensAdapter", theCameraBody.getWideAdapterLensFactor());
        editor.putInt("flashID", currentFlashModeID);

        editor.putInt("wbID", currentWBModeID);
        if (LUTManager.isLUTActive()){
            editor.putInt("lutID", LUTManager.getCurrentLUTid());
        } else {
            // The LUT on/off state is folded into one key: a positive id means active, a negated
            // id means inactive. Whatever reads "lutID" must take the absolute value and use the
            // sign as the active flag.
            editor.putInt("lutID", -LUTManager.getCurrentLUTid());
        }
        editor.putFloat("currBooster", (float) mOverlay.getBoosterCoeff());

        editor.putInt("launches", launches);
        editor.putInt("launchesWithNewAF", launchesWithNewAF);
        editor.putInt("selfPromo", selfPromoLaunchCount);
        editor.putInt("may2016Promo", promoMay2016LaunchCount);
        editor.putInt("zoomFactor", preview.getZoom_factor());

        editor.putBoolean("NEVER_CLICKED", neverClickedYellowTriange);
        editor.putBoolean("DOF_WAS_OPENED", dofWasOpened);
        editor.putBoolean("TAPPED_FRAME_GUIDE", hasTappedNewFrameGuide);
        editor.putBoolean("frame_guide_bright", Global.keep_guides_bright);


        // The sticky scale values are stored as a count plus one "sticky_value_i" key per index.
        // Keys beyond a smaller new count are not removed, so readers must stop at
        // "sticky_values_number".
        int count = mCaldeRix.mScaleCalc.getScaleValuesCount();
        editor.putInt("sticky_values_number", count);

        if (count!= 0) {
            for (int i = 0; i< count; i++){
                float f = mCaldeRix.mScaleCalc.getScaleValue(i);

                editor.putFloat("sticky_value_" + i, f);
            }
        }

        editor.putBoolean("AF_ENABLED", AFEnabled);

        // Commit the edits!
        editor.commit();
        // The super call is wrapped so that an exception there cannot undo the preference commit
        // made above.
        try {
            super.onStop();
        } catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    protected void onDestroy() {

        try {
            Application.adHelper.onDestroy();
        } catch (Exception e){}

        try{
            mInAppPurchaseManager.onDestroy();
        } catch (Exception e){
            e.printStackTrace();
        }

        MyAnimations.clean();

        MyLocationManager theLocationManager = MyLocationManager.getInstance();

        theLocationManager.disconnect();

        try {
            super.onDestroy();
        } catch (Exception e){
            e.printStackTrace();
        }

    }




    @Override
    protected void onResume(){

        try {
            // While the DOF dialog manager exists, the preview is left alone here and in onPause.
            // The ad helper is told the same thing through its boolean argument.
            if (mDOFDialogManager == null) {
                preview.onResume();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Application.adHelper.onResume(mDOFDialogManager == null);
        } catch (Exception e){}


        SharedPreferences settings = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
        // The counter is reread from preferences and incremented, but only onStop writes it back.
        // The educational message appears while the stored value is below 5, which is roughly the
        // first five resumes.
        launchesWithNewAF = settings.getInt("launchesWithNewAF", 0);

        launchesWithNewAF++;

        if (launchesWithNewAF < 6){
            showAFEducationalMessage();
        }


        try {
            theSensorManager.onResume();
        } catch (Exception e){
            e.printStackTrace();
            utils.snackBarLong("theSensorManager.onResume() BAD - " + e.getMessage());

        }


        TextView tilt_tv = (TextView) findViewById(R.id.gravity_tilt_value);
        tilt_tv.setVisibility(View.VISIBLE);

        TextView pitch_tv = (TextView) findViewById(R.id.gravity_pitch_value);
        pitch_tv.setVisibility(View.VISIBLE);

        hideAllSystemUi();

        setupFab();

        super.onResume();
    }



    @Override
    protected void onPause(){
        // In onPause the super call runs first, unlike onResume, where super.onResume runs after
        // the preview, sensors and UI are restored.
        try {
            super.onPause();
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (mDOFDialogManager == null) {
                preview.onPause();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            Application.adHelper.onPause(mDOFDialogManager == null);
        } catch (Exception e){}


        try {
            theSensorManager.onPause();
        } catch (Exception e){
            e.printStackTrace();
            utils.snackBarLong("theSensorManager.onPause() BAD - " + e.getMessage());
        }


        TextView tilt_tv = (TextView) findViewById(R.id.gravity_tilt_value);

        tilt_tv.setVisibility(View.INVISIBLE);

    }


    private void setSafePreviewResume(boolean newBoolVal){
        // safePreviewResume is read and written only under this lock object. The object must be
        // created before either accessor is called.
        synchronized(semaphoreSafePreviewResume){
            safePreviewResume = newBoolVal;
        }
    }
    private boolean getSafePreviewResume(){
        synchronized(semaphoreSafePreviewResume){
            return safePreviewResume;
        }
    }

    private ImageView autoFocusConfirmationImage;

    private boolean safePreviewResume = true;


    public void showAutoFocusConfirm(){
        positionAutoFocusConfirm(preview.getmLastTouchX(), preview.getmLastTouchY());
        autoFocusConfirmationImage.setVisibility(View.VISIBLE);
    }

    /**
     * Centers the confirmation image on the touch point, offset by the margin of the scaled preview
     */
    public void positionAutoFocusConfirm(float x, float y){

        ViewGroup cameraPreview = (ViewGroup) findViewById(R.id.camera_preview);
        // The preview is scaled by visiblePreviewScale and centered, so each side has a margin of
        // size*(1-scale)/2. For example, width 1000 with scale 0.8 gives a 100 px margin. The
        // touch point is shifted by that margin, then by half the image size so the image is
        // centered on the touch.
        int left = (int) (cameraPreview.getWidth() * (1.0F - mOverlay.visiblePreviewScale) / 2.0F + x
                - autoFocusConfirmationImage.getWidth() / 2);

        cameraPreview = (ViewGroup) findViewById(R.id.camera_preview);
        int top = (int) (cameraPreview.getHeight() * (1.0F - mOverlay.visiblePreviewScale) / 2.0F + y
                - autoFocusConfirmationImage.getHeight() / 2);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) autoFocusConfirmationImage.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        autoFocusConfirmationImage.setLayoutParams(layoutParams);
    }

    public void hideAutoFocusConfirm(){
        autoFocusConfirmationImage.setVisibility(View.INVISIBLE);
    }


    /**
     * Autofocus counts as available only if the camera lists "continuous-video". A missing
     * preview, a null list or an exception all count as not available.
     */
    private boolean AFAvailable(){
        List<String> focusValues = null;
        try {
            if (preview != null) {
                focusValues = preview.getSupported_focus_values();
            }
        } catch (Exception e){}

        if (focusValues == null) return false;

        return focusValues.contains("continuous-video");
    }

    private void AFEnable(boolean showMessage){
        if (preview != null) {
            try {
                markAFenabled();
                preview.AFEnable();
                if (showMessage) {
                    utils.toasterLong(getString(R.string.AF_enabled));
                }
            } catch (Exception e){}
        }
    }

    private void AFDisable(boolean showMessage){
        if (preview != null) {
            try {
                markAFdisabled();
                preview.AFDisable();
                if (showMessage) {
                    utils.toasterLong(getString(R.string.AF_disabled));
                }
            } catch (Exception e){}
        }
    }

    public void markAFdisabled(){
        ImageButton afButton = (ImageButton) findViewById(R.id.AFEnabledButton);
        afButton.setImageResource(R.drawable.af_disabled_icon_2);

        // Blink only when the state actually changes
        if (AFEnabled) {
            afButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyAnimations.startDoubleBlinkView(findViewById(R.id.AFEnabledButton));
                }
            }, 100);
        }
        AFEnabled = false;
    }

    public void markAFenabled(){
        ImageButton afButton = (ImageButton) findViewById(R.id.AFEnabledButton);
        afButton.setImageResource(R.drawable.af_enabled_icon_2);

        // Blink only when the state actually changes
        if (!AFEnabled) {
            afButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyAnimations.startDoubleBlinkView(findViewById(R.id.AFEnabledButton));
                }
            }, 100);
        }
        AFEnabled = true;
    }


    public void expoLockDisable(){
        expoLockDisable(true);
    }

    public void expoLockDisable(boolean showMessage){
        if (preview == null) return;

        // The flag is cleared before the camera null check. The button state therefore reads
        // unlocked even when no camera is present, while expoLockEnable sets its flag only after
        // support is confirmed.
        Camera camera = preview.getCamera();
        expoLockButtonEnabled = false;

        if (camera == null) return;

        try {
            if (camera.getParameters().isAutoExposureLockSupported()) {
                preview.updateExpoLock(false);
                ((ImageButton) findViewById(R.id.expoLockButton)).setImageResource(R.drawable.unlock_expo_icon_2);
                if (showMessage) {
                    utils.toasterShort(getString(R.string.expoLockDisabled));
                }
            } else if (showMessage) {
                utils.snackBarLong(getString(R.string.expolock_not_supported));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void expoLockEnable(){
        if (preview == null) return;

        Camera camera = preview.getCamera();

        if (camera == null) return;

        try {
            if (camera.getParameters().isAutoExposureLockSupported()) {
                expoLockButtonEnabled = true;
                preview.updateExpoLock(true);
                ((ImageButton) findViewById(R.id.expoLockButton)).setImageResource(R.drawable.lock_expo_icon_2);
                utils.toasterShort(getString(R.string.expoLockEnabled));
            } else {
                utils.snackBarLong(getString(R.string.expolock_not_supported));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    private void pressCapture(){

        // On the first launch, a missing magic folder on a non-PRO user marks the install as
        // fresh. Otherwise, a first launch that is not fresh, not PRO and not VIP jumps the launch
        // counter to 19.
        if (launches == 1){
            if (!magicFolderExists && !UserStatus.PRO_STATUS) {
                freshProgram = true;
            }
        }

        if (launches == 1 && !freshProgram && !UserStatus.PRO_STATUS && !isVIP){

            launches = 19;

        }


        setVis();

        // The sensor angles are captured before the picture is taken, so the saved photo gets the
        // angles from the moment of the press.
        capturePitchAngle = floatingPitchAngle;
        captureTiltAngle = floatingTiltAngle;

        // getSafe gates capture so only one takePicture call is in flight. The flag is cleared
        // right after the call, even when the call threw.
        if (preview.getSafe()) {
            if (preview.getCamera() != null) {
                try{
                preview.post(new Runnable() {
                    @Override
                    public void run() {
                        preview.startBlackOutAnimation();
                        fab.setBackgroundTintList(ColorStateList.valueOf(grandContext.getResources().getColor(R.color.my_primary)));
                    }
                }
                );
                } catch (Exception e){}


                try {
                    preview.getCamera().takePicture(null, null, mPictureWithThreads);
                } catch (Exception e) {
                    e.printStackTrace();
                    utils.toasterShort(getString(R.string.take_picture_failed));
                }

                // In the non-material UI the capture button is also disabled until the preview is
                // marked safe again.
                preview.setSafe(false);

                if (!mMaterialDesign.isEnabled()) {
                    captureButton.setActivated(false);
                    captureButton.setClickable(false);
                }

            }
        }

    }




    public boolean expoLockButtonEnabled;


    private int currentFlashModeID;
    private int currentWBModeID;
    public boolean AFEnabled;


    Button captureButton;
    RelativeLayout controlPanelView_1_8;

    RelativeLayout caldeRixParent;


    FrameLayout previewWithOverlaysView;
    FrameLayout previewWithOverlaysHostView;

    RelativeLayout totalView;

    public Utils utils;

    TextView bigCentralDisplay;
    TextView bigCentralDisplayBooster;
    TextView bigCentralDisplayAnamorph;

    android.os.Handler handler2 = new android.os.Handler();


    private void updateBigCentralDisplay(){
        // Any pending hide is cancelled so the display stays up while the value keeps changing.
        // hideBigCentralDisplayDelayed then schedules the hide 300 ms after the last update.
        handler2.removeCallbacks(hideBigCentralDisplay);

        bigCentralDisplay.setText(theFL + " " + getString(R.string.mm));

        // DecimalFormat takes its separator from the default locale when it is built, so the
        // default is switched to English around construction to get a "." decimal separator. It is
        // restored afterwards, but other threads may see the English default meanwhile.
        Locale myLocale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        DecimalFormat df = new DecimalFormat("###.##");
        bigCentralDisplayBooster.setText(getString(R.string.x) + df.format(theCameraBody.boosterCoeff));
        Locale.setDefault(myLocale);

        bigCentralDisplayAnamorph.setText(getString(R.string.anamorphic_label) + theCameraBody.getAnamorphicCoeff()
                + "X");

    }

    private void hideBigCentralDisplayDelayed (){

        fab.setVisibility(View.VISIBLE);

        handler2.postDelayed(hideBigCentralDisplay, 300);
    }





    FloatingActionButton fab;



    DOFDialogManager mDOFDialogManager;






    public int val2FocusLength (float input) {


        try {
            wheelValue.setText("" + input);
        } catch (Exception e){
            e.printStackTrace();
        }

        double value;
        // Maps the seekbar value to a focal length: input 1 gives 7, 0 gives 103, -1 gives 199. So
        // the range is 7..199 mm for inputs in [-1, 1]; inputs outside that range run past either
        // end. The cast truncates, so 0.5 gives 48 + 7 = 55.
        value = ((input * -1.0) +1) / 2 * 192;

        value += 7;



        return (int)value;

    }

    public Point getTotalViewSize(){
        return new Point(totalView.getWidth(), totalView.getHeight());
    }

    public void setPreviewWithOverlaysPadding (int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int overlayPadding){


        ViewGroup.MarginLayoutParams layoutParams;

        previewWithOverlaysHostView.setPadding(0, 0, paddingRight, 0);

        previewWithOverlaysView.setPadding(overlayPadding, 0, overlayPadding, 0);

        if (!mMaterialDesign.isEnabled()) {
            layoutParams = (ViewGroup.MarginLayoutParams) controlPanelView_1_8.getLayoutParams();
            layoutParams.width = paddingRight;
            controlPanelView_1_8.setLayoutParams(layoutParams);
        } else {

            layoutParams = (ViewGroup.MarginLayoutParams) caldeRixParent.getLayoutParams();
            layoutParams.width = paddingRight;
            caldeRixParent.setLayoutParams(layoutParams);

            mCaldeRix.invalidate();
        }



    }


    public void updateBooster (){

        final TextView btv = (TextView) findViewById(R.id.booster_text);

        // A booster coefficient of exactly 1.0 means no booster, so its label is hidden. Any other
        // value shows the label and blinks it.
        if (mOverlay.getBoosterCoeff() == 1.0){
            btv.setVisibility(View.GONE);
        } else {
            btv.setVisibility(View.VISIBLE);
            btv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyAnimations.startTrippleBlinkView(btv);
                }
            }, 100);

        }

        final String[] bArray = getResources().getStringArray(getBoostersItemsArrayID());


        // The booster id indexes the string array, so it must stay within the array's bounds.
        btv.setText(bArray[theCameraBody.getBoosterID()]);

    }

    /**
     * @param in float value of seekbar_vert
     */
    public void updateFL (float in){

        theFL = val2FocusLength(in);

        focalLength_tv.setText(getString(R.string.focalLength) + " " + theFL + " " + getString(R.string.mm));

        FLText.setText(theFL + " " + getString(R.string.mm));

        updateBooster();

        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true);
    }


    public void updateFL_2 (float in){

        theFL = (int)in;

        if (!mMaterialDesign.isEnabled()) {
            focalLength_tv.setText(getString(R.string.focalLength) + " " + theFL + " " + getString(R.string.mm));
        } else {
            TextView focal_length_tv_display = (TextView) findViewById(R.id.text);

            focal_length_tv_display.setText(theFL + " " + getResources().getString(R.string.mm));
        }

        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true);
    }


    /**
     *  Only for output: the overlay is updated without triggering further updates
     *
     * @param in float value of seekbar_vert
     */
    public void updateFLPassive (float in){

        theFL = val2FocusLength(in);

        FLText.setText(theFL + " " + getString(R.string.mm));

        updateBigCentralDisplay();


        // The passive variants pass false so the overlay does not trigger further updates, and
        // they force a 16:9 aspect for the UI. The active updateFL uses the camera body's aspect
        // ratio instead.
        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, 16.0/9.0, false); //Force 16/9 for UI aspectRatio

        updateViewAngle();

    }


    public void updateFLPassive_2 (float in){

        theFL = (int)in;

        TextView focal_length_tv_display = (TextView)findViewById(R.id.text);
        focal_length_tv_display.setText(theFL + " " + getResources().getString(R.string.mm));

        updateBigCentralDisplay();


        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, 16.0/9.0, false); //Force 16/9 for UI aspectRatio

        updateViewAngle();
    }




    public void updateViewAngle (){

        // Without an open camera the view angle is neither computed nor stored in the camera body.
        if (preview.getCamera() == null) return;

        DecimalFormat df = new DecimalFormat("#####");
        double va;
        // Horizontal view angle = 2 * atan(sensorHalfWidth / effectiveFL), where effectiveFL = FL
        // * booster / anamorphic coefficient. A 2x anamorphic halves the effective focal length
        // and widens the angle; a booster above 1 narrows it. The float cast only affects the
        // denominator's precision.
        va = Math.toDegrees(2 * (Math.atan(theCameraBody.sensorHalfWidth / (float) ((theFL * mOverlay.getBoosterCoeff()) / theCameraBody.getAnamorphicCoeff()))));

        theCameraBody.setViewAngle((float)va);

        viewAngle.setText(df.format(va) + "°");

    }



    public float capturePitchAngle;
    public float captureTiltAngle;




    public void showCalibrationGuide (){
        Intent intent2 = new Intent(FullscreenActivity.this.getApplicationContext(), CalibrationGuideActivity.class);
        intent2.putExtra("horAngle", mOverlay.getInDeviceHorAngleRads());
        FullscreenActivity.this.startActivityForResult(intent2, 2);
    }

    @Override protected void onActivityResult (int requestCode, int resultCode, Intent activityResultdata){
        super.onActivityResult(requestCode, resultCode, activityResultdata);

        if (requestCode == 2 && resultCode == RESULT_OK){
            // Request code 2 is the calibration guide started in showCalibrationGuide. The angle
            // goes into the open dialog's field if there is one; if that fails, the user is told
            // to type it in by hand.
            int cal_angle_result = activityResultdata.getIntExtra("CAL_AN", 1);

                try {
                    Dialog d = globalDialog;
                    if (d != null){
                        final EditText et = (EditText) d.findViewById(R.id.vAngle_et);
                        if (globalDialog != null) {
                            et.setText("" + cal_angle_result);
                        }
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    utils.snackBarLong("Please type manually the resulting angle of your mobile camera: " + cal_angle_result);
                }

        } else if (requestCode == 1){ // Came from Settings
            updatePerSettings();

        } else { //Let's see if thes is a response to purchase
            try {
                if (!mInAppPurchaseManager.mHelper.handleActivityResult(requestCode, resultCode, activityResultdata)) {

                    //requesting new status (in case subscription has been restored)
                    requestIabProStatus();



                }

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    public void showIntro(){
        Intent introIntent = new Intent(getApplicationContext(), IntroductionActivity.class);
        startActivity(introIntent);
    }





}
