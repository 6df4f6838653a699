package net.galdero.dev.magic_cinema_viewfinder_free;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import inapppurchases.InAppBillingManager;
import java.text.DecimalFormat;
import java.util.Locale;

import calderix.CaldeRix;

public class FullscreenActivity extends AppCompatActivity 
		implements MySensorManager.OnMySensorChangedListener, CaldeRix.onMainUIReady,
        CaldeRix.additionalCalculationsCallback, CaldeRix.generalMessageWindow,

       InAppBillingManager.IabCallback
 {
    static CameraBody theCameraBody;
    static public Preview preview;
    static Overlay mOverlay;

    static public Context grandContext;

 FloatingActionButton  fab;

    CaldeRix apertScale;
    CaldeRix focDistScale;
    CaldeRix mCaldeRix;
    int theFL;

    static Dialog globalDialog;

    /**
     * Returns the input unchanged when no DOF dialog is open, because the unit conversion lives in
     * the DOF dialog manager.
     */
    private float byMetricsCoeff(float in)
    {

        if(mDOFDialogManager==null) return  in; else
        return mDOFDialogManager.inMetrics(in);
    }

    /**
     * The default locale is forced to English while the dialog is built, so the DecimalFormat
     * below uses '.' as its decimal separator, which is what Double.parseDouble reads back in the
     * OK handler. The caller's locale is restored after show().
     */
    public void setCameraCalibWindow() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);

        AppCompatDialog dialog = new AppCompatDialog(FullscreenActivity.this, R.style.MyDialogWorking2);

        dialog.setContentView(R.layout.calib_window_2);
        globalDialog = dialog;

        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams dlgAlign = dialog.getWindow().getAttributes();
        dlgAlign.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        dlgAlign.height = ViewGroup.LayoutParams.WRAP_CONTENT;
         

        dialog.getWindow().setAttributes(dlgAlign);

        dialog.setTitle(getString(R.string.calibWHeader));
        dialog.setCancelable(true);

        // The pattern keeps up to five decimals and drops trailing zeros, so 1.5 shows as "1.5"
        // and 1.0 as "1".
        DecimalFormat decim5 = new DecimalFormat("#.#####");

        final EditText vAngle = dialog.findViewById(R.id.vAngle_et);
        vAngle.setText(decim5.format(mOverlay.getHorViewAngle()));

        vAngle.setCursorVisible(false);
        vAngle.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final EditText vWideFactor = dialog.findViewById(R.id.wide_adapter_factor);
        vWideFactor.setText(decim5.format(theCameraBody.getWideAdapterLensFactor()));

        vWideFactor.setCursorVisible(false);
        vWideFactor.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final EditText vMoondogFactor = dialog.findViewById(R.id.moondog_adapter_factor);
        vMoondogFactor.setText(decim5.format(theCameraBody.addOnOpticalAdapterAnamorphicIndex));

        vMoondogFactor.setCursorVisible(false);
        vMoondogFactor.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Without premium, both adapter factors are shown dimmed and made non-editable. They still
        // hold their current values, so the range checks in the OK handler keep passing.
        if(!UserStatus.adsOff) {
            dialog.findViewById(R.id.only_in_premium_text).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.wide_lens_icon_calibration).setVisibility(View.GONE);

            vWideFactor.setActivated(false);
            vWideFactor.setTextColor(0x55FFFFFF);
            vWideFactor.setEnabled(false);
            vMoondogFactor.setActivated(false);
            vMoondogFactor.setTextColor(0x55FFFFFF);
            vMoondogFactor.setEnabled(false);
        }
        else{
            dialog.findViewById(R.id.only_in_premium_text).setVisibility(View.GONE);
            dialog.findViewById(R.id.wide_lens_icon_calibration).setVisibility(View.VISIBLE);
        }

        // A value of -1 means the camera could not report its angle. The label below shows the
        // "impossible" text instead of a number.
        int angle;
        try {
            // The reported angle is truncated to whole degrees here and in the request button, so
            // 62.9 becomes 62.
            float floatangle = preview.getCamera().getParameters().getHorizontalViewAngle();
            angle = (int) floatangle;
          }
        catch (Exception e) {
            angle = -1;
            e.printStackTrace();

         }

        TextView tv = dialog.findViewById(R.id.angle_text);
         if(tv!=null) {
            if (angle != -1)
                tv.setText(" " + angle  + " " + getResources().getString(R.string.angle_tail));
            else
                tv.setText(" "   + getResources().getString(R.string.angle_impossible));
        }
        Button okButton = dialog.findViewById(R.id.okButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
  
        boolean hasErrors = false;
        // These defaults only matter when parsing fails, and in that case the dialog and the
        // activity are already being closed.
        double angleVal = 10, wideFactor = 1, moondogFactor = 1;

                try { angleVal = Double.parseDouble(vAngle.getText().toString().trim());}

                catch (Exception e){
                    hasErrors = true;
                    String er = e.getMessage();
                    Utils.toasterShort(getString(R.string.Error) + er);

                    // Any unparsable field closes both the dialog and the whole activity, not just
                    // the dialog.
                    dialog.dismiss();
                    finish ();
                }
       

                
                
                try { wideFactor = Double.parseDouble(vWideFactor.getText().toString().trim());}

                     catch (Exception e){
                    hasErrors = true;

                         String er = e.getMessage();
                         Utils.toasterShort(getString(R.string.Error) + er);
                         dialog.dismiss();
                         finish();
                }

                try { moondogFactor = Double.parseDouble(vMoondogFactor.getText().toString().trim());}

                catch (Exception e){
                    hasErrors = true;

                    String er = e.getMessage();
                    Utils.toasterShort(getString(R.string.Error) + er);
                    dialog.dismiss();
                    finish();
                }
  
  
                // Accepted ranges are 1 to 5 for the anamorphic index, 0.2 to 20 for the wide
                // adapter factor and 10 to 150 degrees for the angle. Each out-of-range field
                // shows its own toast, and any of them blocks saving.
                if ((moondogFactor < 1.0)||(moondogFactor >5)){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}
        if ((wideFactor < 2.0e-1)||(wideFactor > 2e1)){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}

   
                if ((angleVal < 10)||(angleVal > 150)){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}
                     
                // The factors and the angle are applied together, and only when every field
                // passed. A partial edit never reaches the camera body or the preferences.
                if(!hasErrors)  {
                    theCameraBody.setWideAdapterLensFactor((float) wideFactor);
                    theCameraBody.addOnOpticalAdapterAnamorphicIndex=(float) moondogFactor;
                   
                    mOverlay.setAngle((float)angleVal);
                    final SharedPreferences prefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
                    // The value saved is the overlay's per-device angle after setAngle, keyed by
                    // the current camera id, rather than the raw typed number.
                    new PrefsHelper(prefs).saveHorAngle(Global.globalCurrentCameraId, (float)mOverlay.indeviceHorViewAngle);
                    new PrefsHelper(prefs).saveAddOnAnamorphicAdapterIndex(theCameraBody.addOnOpticalAdapterAnamorphicIndex);

                    // The view angle is refreshed before the overlay is redrawn, so the 16:9 frame
                    // uses the new calibration.
                    updateViewAngle();

                    // 16:9 frame
                    mOverlay.update(theFL, theCameraBody.sensorHalfWidth, 16.0 / 9.0, true);
                    dialog.cancel();
                    // globalDialog is cleared only on a successful OK. Cancelling through the back
                    // button leaves it pointing at this dialog.
                    globalDialog = null;
                }


            }
        });

        Button seeDetails = dialog.findViewById(R.id.seeDetails);

        seeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                Uri  calibUri=null;
                try{            calibUri = Uri.parse("http://calib.example/index.php/calibrating-your-android-device/");}
                catch (Exception e) {e.printStackTrace();}
                browserIntent.setData(calibUri);
                // The browser is only launched when the Uri parsed, so a null Uri is never handed
                // to startActivity.
                if(calibUri!=null)
                startActivity(browserIntent);

            }
        });

        Button startCalibrationGuide = dialog.findViewById(R.id.runCalibGuide);

        startCalibrationGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showCalibrationGuide();
                   
            }
        });

        Button requestButton = dialog.findViewById(R.id.requestButton);
        // The request button may be absent from the layout, so it is only wired when found.
        if(requestButton!=null)
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int angle;
                try {
                    float floatangle = preview.getCamera().getParameters().getHorizontalViewAngle();
                    angle = (int) floatangle;
                    // This replaces the typed angle with the camera's reported angle but saves
                    // nothing until OK is pressed.
                    vAngle.setText(decim5.format(angle));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    
                }

            }
        });
        dialog.show();
        Locale.setDefault(locale);
    }
    public void setCustomSensorSizeWindow(final int position) {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        final SharedPreferences prefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
        AppCompatDialog dialog = new AppCompatDialog(FullscreenActivity.this, R.style.MyDialogWorking2);

        dialog.setContentView(R.layout.custom_sensor_dialog);

        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams dlgAlign = dialog.getWindow().getAttributes();
        dlgAlign.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlgAlign.height = ViewGroup.LayoutParams.WRAP_CONTENT;

     

        dialog.getWindow().setAttributes(dlgAlign);

        dialog.setTitle(R.string.custom_sensor_size_title);
        dialog.setCancelable(true);

        // One decimal in millimetres, for example 36.0 mm shows as "36".
        DecimalFormat decim5 = new DecimalFormat("#.#");

        final EditText sensorWidth = dialog.findViewById(R.id.sensor_width_et);
        // Stored sizes are in metres and shown in millimetres, so 0.036 is displayed as 36.
        sensorWidth.setText(decim5.format(1000 *(new PrefsHelper(prefs).getCustomSensorWidth())));

        sensorWidth.setCursorVisible(false);
        sensorWidth.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final EditText sensorHeight = dialog.findViewById(R.id.sensor_height_et);
        sensorHeight.setText(decim5.format(1000 *(new PrefsHelper(prefs).getCustomSensorHeight())));

        sensorHeight.setCursorVisible(false);
        sensorHeight.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final Button okButton = dialog.findViewById(R.id.setSensorButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean hasErrors = false;
                double sensorWidth_m=36, sensorHeight_m=24;

                // Input is in millimetres and converted to metres: 36 becomes 0.036.
                try { sensorWidth_m = Double.parseDouble(sensorWidth.getText().toString().trim()); sensorWidth_m = sensorWidth_m/1000;}

                catch (Exception e){
                    hasErrors = true;
                    String er = e.getMessage();

                    Utils.toasterShort(getString(R.string.Error) + er);
                    dialog.dismiss();
                    finish ();
                }

                try { sensorHeight_m = Double.parseDouble(sensorHeight.getText().toString().trim()); sensorHeight_m = sensorHeight_m/1000; }

                catch (Exception e){
                    hasErrors = true;

                    String er = e.getMessage();
                    Utils.toasterShort(getString(R.string.Error) + er);
                    dialog.dismiss();
                    finish();
                }


                // Each side must be between 2 mm and 500 mm, and the height may not exceed the
                // width, so the sensor is always landscape or square.
                if ((sensorWidth_m < 0.002)||(sensorWidth_m > 0.5)){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}
                if ((sensorHeight_m < 0.002)||(sensorHeight_m > 0.5)){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}
                if (sensorHeight_m > sensorWidth_m){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}

                if(!hasErrors)  {

                    new PrefsHelper(prefs).saveCustomSensorWidth((float)sensorWidth_m);
                    new PrefsHelper(prefs).saveCustomSensorHeight((float)sensorHeight_m);
                    
                    // winfo is the size label in millimetres, for example "36 x 24", appended to
                    // the camera names.
                    String winfo =  decim5.format(1000 * sensorWidth_m) + " x " + decim5.format(1000 * sensorHeight_m);

                    setCurrentCustomCamera(sensorWidth_m, sensorHeight_m, position, winfo);
                    dialog.cancel();
                }


            }
        });

        dialog.show();
        Locale.setDefault(locale);
    }

    /**
     * Takes sizes in metres and turns the camera body into the custom sensor.
     */
    private void setCurrentCustomCamera(double sensorWidth_m, double sensorHeight_m, int position, String winfo) {
        // For 0.036 x 0.024 the sensor aspect ratio is 1.5, and the half width in millimetres is
        // 1000 * 0.036 / 2 = 18.
        theCameraBody.setSensorAspectRatio((float)(sensorWidth_m / sensorHeight_m));
        theCameraBody.sensorHalfWidth = 1000f * (float) sensorWidth_m / 2;

        theCameraBody.cameraID = position;

        theCameraBody.name = getString(R.string.custom_sensor) + " " + winfo;
        theCameraBody.shortname = getString(R.string.custom_name) + " " + winfo;

        // The frame aspect is fixed at 1.78, close to 16:9, independent of the sensor's own ratio.
        theCameraBody.setAspectRatio(1.78f);
        TextView textCameraName = (TextView) findViewById(R.id.cameraName);

        textCameraName.setText(theCameraBody.shortname);

        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true);

        updateViewAngle();
    }

    DOFDialogManager mDOFDialogManager;
    public int launches;
    /**
     * Builds and shows the depth-of-field dialog. It pauses the camera preview and the ads while
     * open and restores them on dismiss.
     */
    public void dofLaunch() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);

        if(!UserStatus.universalVersion)
            if (Application.adHelper != null)
                Application.adHelper.sendTrackerInfo("DOF entered: " + this.getResources().getString(R.string.app_short_name));

        mDOFDialogManager = new DOFDialogManager ();
        // The manager is created fresh on each launch and set to feet before any value is
        // formatted through byMetricsCoeff.
        mDOFDialogManager.setFeet();

        AppCompatDialog dialog       = new AppCompatDialog(FullscreenActivity.this, R.style.MyDialogWorking);

        dialog.setContentView(R.layout.dof_calc_layout);
        globalDialog = dialog;

        final View dialogContainer = dialog.findViewById(R.id.dof_container);


        dialog.getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams dlgAlign = dialog.getWindow().getAttributes();

        dlgAlign.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        dlgAlign.height = ViewGroup.LayoutParams.MATCH_PARENT;
   
        dialog.getWindow().setAttributes(dlgAlign);
        double boost = mOverlay.getBoosterCoeff();
        String boostText = "";
        if(boost != 1.0){
               int index = theCameraBody.getBoosterID();
        String [] boostersItems = getResources().getStringArray(getBoostersItemsArrayID());

            // A booster id beyond the string array falls back to the first entry, so the title
            // never indexes out of bounds.
            if(index>boostersItems.length-1) index=0;
            boostText=" | "+ boostersItems[index];
            }
        float anamorph = theCameraBody.getAnamorphicCoeff();
// The anamorphic factor is only added to the title when it differs from 1, for example " | 2.0X".
if(anamorph!=1)  boostText+=" | " + anamorph +"X";
        dialog.setTitle(getString(R.string.DOF_header_text) + theCameraBody.shortname + " | " + (int) mCaldeRix.getCurrFocusDistance() + " " + getString(R.string.mm)+boostText);
        dialog.setCancelable(true);

        dofDialogInitControls(dialog);

           try {preview.onPause();}

        catch (Exception e){e.printStackTrace();}

        try {Application.adHelper.onPause(true);}
        catch (Exception e){}

        dialog.show();
        // The container stays invisible until the entry animation ends, so the dialog content does
        // not flash before sliding in.
        dialogContainer.setVisibility(View.INVISIBLE);

        focDistScale.invalidate();

        Handler handler = new Handler();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AnimationSet animSet = new AnimationSet(grandContext, null);
                animSet.addAnimation(new AlphaAnimation(0f, 1f));

        // The content slides in from 600 px to the left while fading in and shrinking from 1.4x to
        // 1x over 400 ms.
        animSet.addAnimation(new TranslateAnimation(-600f, 00f, 0f, 0f));

                animSet.addAnimation(new ScaleAnimation(1.4f, 1f, 1.4f, 1f));
                animSet.addAnimation(new RotateAnimation(0f, 0f));

                animSet.setDuration(400);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
              }
            @Override
            public void onAnimationEnd(Animation animation) {
                dialogContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        dialogContainer.startAnimation(animSet);
    }
};

        // The animation is posted with a small delay rather than started directly, so it runs
        // after show() has attached the dialog's views.
        handler.postDelayed(task, 5);

        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.dof_ad_layout_parent);
        View rl2 = (View) dialog.findViewById(R.id.dof_ad_layout_uber_parent);
        
        try { Application.adHelper.activateDOFBannerAd(rl, rl2, launches);}
        catch (Exception e){}
        // Cancelling plays a 300 ms exit animation. The dismiss listener below does the state
        // saving and resume work.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                Handler handler = new Handler();
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        AnimationSet animSet = new AnimationSet(grandContext, null);
                        animSet.addAnimation(new AlphaAnimation(1f, 0f));

                        animSet.addAnimation(new TranslateAnimation(0f, -500f, 0f, 0f));

                        animSet.addAnimation(new ScaleAnimation(1f, 1.4f, 1f, 1.4f));
                        animSet.addAnimation(new RotateAnimation(0f, 0f));

                        animSet.setDuration(300);

                        animSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                dialogContainer.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        dialogContainer.startAnimation(animSet);
                    }
                };

                handler.postDelayed(task, 5);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                      @Override
            public void onDismiss(DialogInterface dialog) {
                // The last aperture and focus distance are kept on the camera body so the next DOF
                // launch can start from them.
                theCameraBody.dof_last_aperture = apertScale.getCurrFocusDistance();
                theCameraBody.dof_last_focdistance = focDistScale.getCurrFocusDistance();

                // Clearing the manager sends byMetricsCoeff back to pass-through once the dialog
                // is gone.
                mDOFDialogManager = null;

                try {preview.onResume();}
                catch (Exception e) {e.printStackTrace();}

                try {Application.adHelper.onDismissDOFBanner();	}
                catch (Exception e){}

                try {fab.show();}

                catch (Exception e){e.printStackTrace();}

            }
        });
        Locale.setDefault(locale);
    }

    /**
     * Refreshes every DOF readout from the camera body and the two scales, converted through
     * byMetricsCoeff.
     */
    private void updateDOFdisplay(AppCompatDialog dialog) {
        DecimalFormat decim3digits = new DecimalFormat("###.##");
        DecimalFormat iris = new DecimalFormat("###.0");

        float nearDOF_display;
        float farDOF_display;

        // A negative far limit or depth means infinite. It is shown as the infinity symbol instead
        // of being converted.
        if (theCameraBody.farDOF < 0) farDOF_display = -1; else farDOF_display = byMetricsCoeff(theCameraBody.farDOF);


        String farDOFdistance;
        if (farDOF_display < 0) farDOFdistance = getResources().getString(R.string.infinity_symbol);
        else farDOFdistance = ""+ decim3digits.format(farDOF_display);
        final TextView textFar = (TextView)dialog.findViewById(R.id.far_dof_display);
        textFar.setText(farDOFdistance);


        String depthDOFdistance;
        float depthDOF_display;
        if (theCameraBody.depthDOF < 0) depthDOF_display = -1; else depthDOF_display = byMetricsCoeff(theCameraBody.depthDOF);
        if (depthDOF_display < 0) depthDOFdistance = getResources().getString(R.string.infinity_symbol);
        else depthDOFdistance = "" + decim3digits.format(depthDOF_display);

        final TextView textDepth = (TextView)dialog.findViewById(R.id.depth_display);
        textDepth.setText(depthDOFdistance);


        nearDOF_display = byMetricsCoeff(theCameraBody.nearDOF);
        final TextView textNear = (TextView)dialog.findViewById(R.id.near_dof_display);
        String nearText = "" + decim3digits.format(nearDOF_display);
        textNear.setText(nearText);

        float currFD_display = byMetricsCoeff(focDistScale.getCurrFocusDistance());

        String currFD = "" + decim3digits.format(currFD_display);
        // Pointer positions below 2 on the focus scale are shown as infinity, whatever distance
        // the scale reports.
        if (focDistScale.getCurrPointerValue() < 2) currFD = getResources().getString(R.string.infinity_symbol);

        final TextView textFocus = (TextView)dialog.findViewById(R.id.focus_display);
        textFocus.setText("" + currFD);

        TextView textSign = (TextView)dialog.findViewById(R.id.iris_value);

        // For the aperture scale, the value named focus distance is the f-number shown as "f/"
        // with one decimal.
        float aperture = apertScale.getCurrFocusDistance();

        textSign.setText("f/" + iris.format(aperture));


        float hyperfocal_display;
        hyperfocal_display = byMetricsCoeff(theCameraBody.hyperfocalDistance);



        // The hyperfocal distance and the circle-of-confusion button are only made visible and
        // wired in PRO status.
        if(UserStatus.PRO_STATUS) {

            final TextView hfDistanceTextView =(TextView)dialog.findViewById(R.id.hyperfocal_display);
            hfDistanceTextView.setVisibility(View.VISIBLE);
            TextView hyperfocalTitleTextView = (TextView) dialog.findViewById(R.id.hyperfocal_title);
            hyperfocalTitleTextView.setVisibility(View.VISIBLE);
            hfDistanceTextView.setText("" + decim3digits.format(hyperfocal_display));

            dialog.findViewById(R.id.coc_button).setVisibility(View.VISIBLE);

            ((Button) dialog.findViewById(R.id.coc_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCustomCoCWindow(dialog);
                }
            });
        }

 



    }




 
}
