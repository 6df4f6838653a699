package net.galdero.dev.magic_cinema_viewfinder_free;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import inapppurchases.InAppBillingManager;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import calderix.CaldeRix;

public class FullscreenActivity extends AppCompatActivity
        implements
        MySensorManager.OnMySensorChangedListener
        ,CaldeRix.onMainUIReady
        ,CaldeRix.additionalCalculationsCallback
        ,CaldeRix.generalMessageWindow
        ,InAppBillingManager.IabCallback
{
    RelativeLayout totalView;
    RelativeLayout caldeRixParent2;
    public float floatingTiltAngle;
    public float floatingPitchAngle;

    static CameraBody theCameraBody;
    DOFDialogManager mDOFDialogManager;
    public Utils utils;

    CaldeRix apertScale,focDistScale,mCaldeRix;

    boolean metricsSpinnerSystemInit;


    @Override public void immediateCalculationAfterPointerMoved()
    {
        // Any exception, including from a scale that has not been built yet, is only printed, and
        // the stored DOF values keep their previous state.
        try
        {
            float apertCurr=  apertScale.getCurrFocusDistance();
            float currDist= focDistScale.getCurrFocusDistance();
            float hyperF = mCaldeRix.getCurrFocusDistance();

            // hyperfocal distance, then near and far limits of the depth of field
            float theBoost=theCameraBody.boosterCoeff/theCameraBody.getAnamorphicCoeff();
            // The preferred CoC is divided by boosterCoeff/anamorphic coefficient, so a larger
            // booster shrinks the acceptable blur and shortens the hyperfocal distance.
            float mCoC = (new PrefsHelper(getSharedPreferences("MY_PREFS",MODE_PRIVATE)).getCustomCoCSize())/theBoost;
            // Hyperfocal in millimetres is f + f²/(N·c), with focal length f in mm and aperture N;
            // the 1000f factor puts the CoC in the same units, and the final /1000 turns the
            // result into metres. Example: f=50, N=2.8, c=0.03 gives 50 + 2500/0.084 ≈ 29812 mm,
            // so about 29.8 m.
            float hyperfResult=((hyperF+(hyperF*hyperF)/(1000f*apertCurr*mCoC)))/1000;

            // Near limit is s·H/(s+H). Example: s=2 m and H=29.8 m give about 1.87 m.
            float nearDOF = currDist*hyperfResult/(currDist+hyperfResult);
            // When the focus distance reaches or passes the hyperfocal distance, the denominator
            // is zero or negative, so farDOF becomes infinite or negative and depthDOF follows it.
            // Nothing here clamps that value.
            float farDOF = currDist*hyperfResult/(hyperfResult-currDist);

            theCameraBody.depthDOF=farDOF-nearDOF;
            theCameraBody.farDOF=farDOF;
            theCameraBody.nearDOF=nearDOF;
            theCameraBody.hyperfocalDistance=hyperfResult;

            // The near and far limits are pushed to the distance scale as its auxiliary range, so
            // the scale has to be redrawn (invalidate) after this call.
            focDistScale.setAuxiliaryRange(nearDOF,farDOF);
        }
        catch (Exception e){e.printStackTrace();}

    }


    public float dpCoeff;

    FloatingActionButton fab;
    public static Context grandContext;

    private void  dofDialogInitControls(final AppCompatDialog finalDialog)
    {

        metricsSpinnerSystemInit=false;

        float focDist,aperture;

        // A zero saved aperture means nothing was stored yet, so f/2.8 is the default. A restored
        // value outside 0.5..100 is rejected with an exception.
        if (theCameraBody.dof_last_aperture == 0f) {aperture = 2.8f;}
        else {aperture = theCameraBody.dof_last_aperture;}

        if (aperture<0.5|aperture>100f)
        { throw new IllegalArgumentException("dofDialogInitControls restored aperture = "+aperture);}

        // A zero saved focus distance defaults to 2 m. Anything below 0.5 m is rejected, because
        // the distance scale starts at 0.5.
        if (theCameraBody.dof_last_focdistance == 0f) {focDist = 2f;}

        else {focDist = theCameraBody.dof_last_focdistance;}

        if (focDist<0.5)
        {throw new IllegalArgumentException("dofDialogInitControls restored focDist = "+focDist);}

        //APERTURE SCALE
        RelativeLayout aperCaldeRixParent=(RelativeLayout)finalDialog.findViewById(R.id.dof_aperture_scale_parent);

        apertScale = new CaldeRix(this,1f,aperture,32f,50f,aperCaldeRixParent,10,12);
        apertScale.isLockable=false;
        apertScale.setBackgroundColor(getResources().getColor(R.color.iris_back_color));
        apertScale.setScaleStrokeWidthDP(3f);
        apertScale.setFullScreenRollover(2f);
        apertScale.setNeed4SecondaryScale(false);
        apertScale.setNeed4Radio(false);
        apertScale.setStickyHardnessFactor(0.4f);
        apertScale.setNeed4EditableList(false);
        apertScale.setNeed4AuxiliaryRangeDisplay(false);
        apertScale.setNeed4immediateCalculationAfterPointerMoved(true);

        apertScale.setOnScaleMovedListener(new CaldeRix.OnScaleMovedListener() {
            @Override
            public void onScaleStartedMove(CaldeRix scale) {
                focDistScale.invalidate();
                updateDOFdisplay(finalDialog);
            }

            @Override
            public void onScaleMoved(CaldeRix scale,float absoluteValue) { focDistScale.invalidate();
                updateDOFdisplay(finalDialog);}

            @Override
            public void onScaleFinishedMove(CaldeRix scale) {
                focDistScale.invalidate();
                updateDOFdisplay(finalDialog);}
        });



        // These are the sticky aperture stops the pointer snaps to, and they replace any existing
        // list. They must stay inside the 1..32 range the scale was created with.
        float mId[] = {1f,1.4f,2f,2.85f,4f,5.6f,8f,11f,16f,22f,32f};

        apertScale.mScaleCalc.emptyStickyList();
        for(float ix:mId){apertScale.mScaleCalc.addElement(ix);}


        //FOCUS DISTANCE CALDERIX
        RelativeLayout focusCaldeRixParent=(RelativeLayout)finalDialog.findViewById(R.id.dof_distance_scale_parent);

        focDistScale =new CaldeRix(FullscreenActivity.this,0.5f,focDist,-1f,50f,focusCaldeRixParent,5,9);

        focDistScale.isLockable=false;
        focDistScale.setBackgroundColor(getResources().getColor(R.color.focus_back_color));

        focDistScale.setScaleStrokeWidthDP(3f);
        focDistScale.setFullScreenRollover(4f);
        focDistScale.setNeed4SecondaryScale(true);
        focDistScale.setNeed4Radio(false);
        focDistScale.setStickyHardnessFactor(0.1f);
        focDistScale.setNeed4EditableList(false);
        focDistScale.setNeed4AuxiliaryRangeDisplay(true);
        focDistScale.setNeed4immediateCalculationAfterPointerMoved(true);

        focDistScale.setOnScaleMovedListener(new CaldeRix.OnScaleMovedListener() {
            @Override
            public void onScaleStartedMove(CaldeRix scale) {
            }

            @Override
            public void onScaleMoved(CaldeRix scale,float absoluteValue) { updateDOFdisplay(finalDialog);}

            @Override
            public void onScaleFinishedMove(CaldeRix scale) { updateDOFdisplay(finalDialog);}
        });


        // These are the sticky focus distances in metres, starting at the scale minimum of 0.5.
        float mId2[] = {0.5f,0.9f,1f,1.2f,1.5f,1.7f,2f,2.5f,3f,4f,5f,7f,10f,20f};

        focDistScale.mScaleCalc.emptyStickyList();
        for(float ix:mId2){focDistScale.mScaleCalc.addElement(ix);}

        //ALTERNATIVE UNITS

        float mId3[] = {2f,3f,4f,5f,6f,7f,8f,10f,12f,15f,20f,30f,60f};


        ArrayList<Float> mId4 = new ArrayList<Float>();
        for(float ix:mId3){mId4.add(ix);}

        focDistScale.setAlternativeArray(mId4);
        focDistScale.initiateDisabledAlternativeMode();
        // These are threshold steps for the alternative scale. They are handed over as-is, and
        // their meaning is defined by CaldeRix.
        float[][] alternativeThresholding ={{0.5f,3f,10f},{0.1f,1f,5000f}};
        focDistScale.setThresholdSteps(alternativeThresholding);

        // This runs once before any user input, so the distance scale shows the DOF range as soon
        // as the dialog opens.
        immediateCalculationAfterPointerMoved();
        focDistScale.invalidate();

        final Spinner metricsSpinner = (Spinner) finalDialog.findViewById(R.id.feet_meters);
        ArrayAdapter<CharSequence> metricsAdapter = ArrayAdapter.createFromResource(this,
                R.array.metrics_options, android.R.layout.simple_spinner_item);
        metricsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        metricsSpinner.setAdapter(metricsAdapter);
        metricsSpinner.setClickable(true);


        metricsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                if(parent==metricsSpinner)
                {
                    // The first selection event comes from the spinner setting itself up, not from
                    // the user. On that event, the unit saved in dof_dialog_metrics is restored in
                    // a posted Runnable, so it runs after this callback, and then the flag is
                    // cleared. The code below this block still runs for that first event with the
                    // current pos.
                    if(!metricsSpinnerSystemInit)
                    {
                        if(theCameraBody.dof_dialog_metrics==0)
                        {metricsSpinner.post(
                                new Runnable() {@Override public void run()
                                {
                                    setMetersMetrics();
                                    metricsSpinner.setSelection(0);
                                    metricsSpinner.setVisibility(View.VISIBLE);
                                }});
                        }
                        else{
                            metricsSpinner.post(
                                    new Runnable() {@Override public void run()
                                    {
                                        setFeetMetrics();
                                        metricsSpinner.setSelection(1);
                                        metricsSpinner.setVisibility(View.VISIBLE);
                                    }});
                        }
                        metricsSpinnerSystemInit=true;
                    }

                    // Only positions 0 (meters) and 1 (feet) are handled. Any other position
                    // leaves the units unchanged, but the result is still recalculated.
                    if(pos==0)
                    {setMetersMetrics();}
                    else if(pos==1)
                    {setFeetMetrics();}
                    immediateCalculationAfterPointerMoved();
                    focDistScale.invalidate();
                    updateDOFdisplay(finalDialog);
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });


    }//dofDialogInitControls

    private void setFeetMetrics() {
        try {
            mDOFDialogManager.setFeet();
            theCameraBody.dof_dialog_metrics=1;
            // 0.3048 is metres per foot.
            focDistScale.enableAlternativeMode(0.3048f);
        }
        catch (Exception e){e.printStackTrace();}


    }

    private void setMetersMetrics() {
        try
        {
            mDOFDialogManager.setMeters();
            theCameraBody.dof_dialog_metrics=0;
            focDistScale.disableAlternativeMode();
        }
        catch (Exception e){e.printStackTrace();}

    }

    public boolean AFEnabled;

    private int getFrameGuideColor()
    {
        int moodShifter;
        if(Global.keep_guides_bright)
        {moodShifter=getResources().getColor(R.color.image_capture_frame_guide_color);}
        else{moodShifter=getResources().getColor(R.color.image_capture_frame_guide_color_dim);}
        return moodShifter;
    }

    private int shrinkMoonDog(int primaryValue) {
        // This divides by the anamorphic index of the add-on adapter. An index of 0 makes the
        // float division infinite, and the cast then yields Integer.MAX_VALUE. Example: 1920 with
        // an index of 1.33 gives 1443.
        int result = (int)((float)primaryValue/(theCameraBody.addOnOpticalAdapterAnamorphicIndex));
        return result;
    }

    private Bitmap createMoonDogAwareImage(byte[] data) {

        Bitmap srcBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix mMatrix = new Matrix();
        // Only the height is scaled by 1/index, so with an index of 2 a 4000x3000 image becomes
        // 4000x1500.
        mMatrix.postScale(1f,1f/theCameraBody.addOnOpticalAdapterAnamorphicIndex);
        Bitmap dstBmp = Bitmap.createBitmap(srcBmp,0, 0, srcBmp.getWidth(), srcBmp.getHeight(), mMatrix, true);


        return dstBmp;
    } //createMoonDogAwareImage


    private String getLonGeoCoordinates(Location location) {
        String[] latSplit;
        String base;

        // With no location fix, a zero coordinate is written in the same degrees/1, minutes/1,
        // seconds/1000 rational form.
        if (location==null) {base = "0/1,0/1,0/1000";}
        else {
            // Location.convert with FORMAT_SECONDS gives "DDD:MM:SS.SSSSS", and the split below
            // relies on exactly three parts. The seconds part can keep its decimal point even
            // though it is labelled /1000.
            base = Location.convert(location.getLongitude(), Location.FORMAT_SECONDS);
            latSplit = base.split(":");
            base = latSplit[0] + "/1," + latSplit[1] + "/1," + latSplit[2] + "/1000";
        }

        return base;
    }

    private String getLatGeoCoordinates(Location location) {
        String[] latSplit;
        String base;

        if (location==null) {base = "0/1,0/1,0/1000";}
        else {
            base = Location.convert(location.getLatitude(), Location.FORMAT_SECONDS);
            latSplit = base.split(":");
            base = latSplit[0] + "/1," + latSplit[1] + "/1," + latSplit[2] + "/1000";
        }

        return base;
    }





    public int getImageRotation() {

        int extrarot=0;
        Camera.CameraInfo info = null;

        try
        {
            info = new Camera.CameraInfo();
            // Camera id 0 is always queried, whatever camera is actually open.
            Camera.getCameraInfo(0, info);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            if (utils != null)
            {Utils.snackBarLong(getString(R.string.camera_access_error));}
        }

        int rotation = this.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                extrarot = 0;
                break;
            case Surface.ROTATION_90:
                extrarot = 90;
                break;
            case Surface.ROTATION_180:
                extrarot = 180;
                break;
            case Surface.ROTATION_270:
                extrarot = 270;
                break;
        }

        int resultRot = 0;
        // If getCameraInfo failed, info is still a fresh CameraInfo with default fields, not null.
        // The front camera mirrors the image, so its sum is negated. Example: front, orientation
        // 270, display 90 gives (360-0)%360 = 0. Back, orientation 90, display 90 gives 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {resultRot=(info.orientation + extrarot) % 360;
            resultRot = (360 - resultRot) % 360;}
        else
        {resultRot = (info.orientation  - extrarot + 360) % 360;
        }

        return resultRot;
    }//getImageRotation

    private void sendAdMobMessage(String message)
    {
        if(Application.adHelper!=null)
        {
            String msg = message+getResources().getString(R.string.app_short_name)+" /ver. ="+" /os = "+Build.VERSION.RELEASE.toString();
            Application.adHelper.sendTrackerInfo(msg);
        }
    }

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    private static File getOutputImageFile(boolean needFull)
    {
        File mediaFile;

        if(needFull)
        {mediaFile = getOutputMediaFile(1);} // jpg image
        else{mediaFile = getOutputMediaFile(3);} // png markup

        return mediaFile;
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        File mediaStorageDir = getImageFolder();

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MainActivity", "failed to create directory");
                // A null return here propagates, so getOutputMediaFileUri would pass null to
                // Uri.fromFile.
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile=null;
        // Type 1 is jpg, type 2 is mp4 and type 3 is png. Any other type returns null. The names
        // have one-second resolution, so two captures in the same second get the same name.
        if (type == 1){ // image
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == 2) { // video
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        }
        else if(type == 3) { // markup
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "PIC_"+ timeStamp + ".png");
        }
        return mediaFile;
    } //getOutputMediaFile


    public static  File getImageFolder()
    {
        // This returns null if resolving the base folder throws. getBaseFolder itself can also
        // return null, and new File(null, "Magic") does not throw for that.
        File baseFolder,imageFolder=null;

        try
        {
            baseFolder=getBaseFolder();
            imageFolder = new File(baseFolder, "Magic");
        }
        catch (Exception e)
        {
            Utils.snackBarLong(
                    grandContext.getString(R.string.memory_error)+e.getMessage());
        }


        return imageFolder;
    }

    public static  File getBaseFolder()
    {
        File baseFolder=null;

        try
        {
            // Falls back to app-private internal storage when external storage is not mounted
            // writable. This uses the static grandContext, which must be set first.
            if (isExternalStorageWritable()) {
                baseFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else {
                baseFolder = grandContext.getFilesDir();
            }

        }
        catch (Exception e)
        {Utils.snackBarLong("Error accessing storage: " + e.getMessage());}


        return baseFolder;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public void sendTrackerQuestForUniversal(String details)
    {
        // Reports are sent only for non-PRO users. Application.adHelper is not null-checked here,
        // unlike in sendAdMobMessage.
        if(UserStatus.PRO_STATUS == false)
        {String report = getResources().getString(R.string.app_short_name);
            Application.adHelper.sendTrackerInfo("Quest for Univ: "+report+": "+details);}
    }

    public void sendTrackerQuestForPremium(String details)
    {
        if(UserStatus.PRO_STATUS == false)
        {
            String report = getResources().getString(R.string.app_short_name);
            Application.adHelper.sendTrackerInfo("Quest for Prem: "+report+": "+details);}
    }

    /////// END UTILITY BLOCK

    public void setAFInit(boolean mandatory)
    {
        // The button only switches AF on when it is both requested and already enabled. Every
        // other case forces AF off.
        if(mandatory && AFEnabled)  // AF allowed and already on: enable it
        { AFEnabled=true;
            AFEnable(false);
            ((ImageButton)findViewById(R.id.AFEnabledButton)).setImageResource(R.drawable.af_enabled_icon_2);
        }
        else
        { AFDisable(false);
            AFEnabled=false;
            AFDisable(false);
            ((ImageButton)findViewById(R.id.AFEnabledButton)).setImageResource(R.drawable.af_disabled_icon_2);
        }
    }


    /////////  FAB specific section
    private void setupFab()
    {

        int fabButtonSize =getResources().getDimensionPixelSize(R.dimen.fab_size);

        // setup the position of the fab
        View newControlPanel2 = totalView.findViewById (R.id.new_control_panel);
        // This reads measured sizes, so it must run after layout. Before that, the heights and
        // widths are 0 and the margins go negative.
        int controlPanel2Height = newControlPanel2.getHeight();
        int rlMainWidth = totalView.getWidth();
        int caldeRix = caldeRixParent2.getWidth();

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) fab.getLayoutParams();

        // We will set the layout params according to our needs
        layoutParams.bottomMargin = controlPanel2Height - (fabButtonSize /2);
        layoutParams.rightMargin = caldeRix - (fabButtonSize /2);

        // Now update the layout params again
        fab.setLayoutParams (layoutParams);

        fab.setVisibility(View.VISIBLE);
        totalView.postDelayed(new Runnable() {
            @Override
            public void run() {

                fab.setVisibility(View.VISIBLE);

                hideBigCentralDisplayDelayed();

            }
        }, 1500);

    }


    //orientation utility section

    @Override public void OnSensorChanged(float[] floatTiltVectors)
    {
        TextView TiltDisplay = (TextView)findViewById(R.id.gravity_tilt_value);
        ImageView TiltIcon = (ImageView)findViewById(R.id.gravity_tilt_icon);
        TextView TiltPitch = (TextView)findViewById(R.id.gravity_pitch_value);


        if(TiltDisplay!=null)
        {
            try
            {
                float floatTiltAngle=convertVectorsToDegrees(floatTiltVectors);
                float floatPitchAngle = convertVectorsToDegreesZ(floatTiltVectors);

                floatingTiltAngle=floatTiltAngle;
                floatingPitchAngle=floatPitchAngle;


                TiltDisplay.setTextColor(Color.WHITE);


                int mIconID=R.drawable.even_icon;

                // Within ±0.9° the device counts as level, and the value shows in green.
                if (floatTiltAngle>0.9f){ mIconID=R.drawable.left_tilt_arrow;}
                else if(floatTiltAngle<-0.9f) { mIconID=R.drawable.right_tilt_arrow;}
                else {TiltDisplay.setTextColor(Color.GREEN);}

                TiltIcon.setImageResource(mIconID);

                mIconID=R.drawable.even_icon;

                TiltPitch.setTextColor(Color.WHITE);

                if (floatPitchAngle>0.9f){ mIconID=R.drawable.up_pitch_arrow;}
                else if(floatPitchAngle<-0.9f) { mIconID=R.drawable.down_pitch_arrow;}
                else {TiltPitch.setTextColor(Color.GREEN);}


                ImageView PitchIcon = (ImageView)findViewById(R.id.gravity_pitch_icon);

                PitchIcon.setImageResource(mIconID);


                TiltDisplay.setText(String.format("%1$.0f", Math.abs(floatTiltAngle)) + "\u00B0");
                TiltPitch.setText(String.format("%1$.0f", Math.abs(floatPitchAngle)) + "\u00B0");

            }
            catch (Exception e) {e.printStackTrace();}
        }
    }


    private float convertVectorsToDegrees(float[] vTiltAngs)
    {
        float initTiltAngle = 0;
        float degreeAngleFloat;

        // The ratio is computed before the zero check. A zero x gives infinity or NaN, but in that
        // case the ratio is discarded and the angle is left at 0.
        float krutizna = vTiltAngs[1]/vTiltAngs[0];

        if(vTiltAngs[0]==0) { degreeAngleFloat=0f;}
        else{
            degreeAngleFloat=(float)(-Math.toDegrees(Math.atan(krutizna)));
            initTiltAngle=degreeAngleFloat+0;
        }

        //algebra vectors shapeing
        if(vTiltAngs[0]<0 && vTiltAngs[1]<0) initTiltAngle=initTiltAngle+180;
        if(vTiltAngs[0]<0 && vTiltAngs[1]>0) initTiltAngle=initTiltAngle+(-180);

        return initTiltAngle;
    }//convertVectorsToDegrees

    private float convertVectorsToDegreesZ(float[] vTiltAngs)
    {
        float degreeAngleFloat=0;
        float sensorValueZ;

        // This clamps z to ±g so that asin stays defined. Note that it writes into the caller's
        // array.
        if(Math.abs(vTiltAngs[2])>9.81f) //just normalizing
        {vTiltAngs[2]= 9.81f*vTiltAngs[2]/Math.abs(vTiltAngs[2]);}
        sensorValueZ=vTiltAngs[2];


        degreeAngleFloat=(float)(Math.toDegrees(Math.asin(sensorValueZ/9.81f)));

        // When x is negative the device is past vertical, so the pitch is reflected around 90°.
        if (vTiltAngs[0]<0){degreeAngleFloat=180-degreeAngleFloat;}

        return degreeAngleFloat;
    }//convertVectorsToDegreesZ

    /////////// Dim values Section
    private int byDencityCoeff(float checkVal)
    {double mDim =(checkVal*dpCoeff)/2.65;   int res = (int)(mDim);  return res;}

    private int byDencityCoeff(int checkVal)
    {double mDim =((float)checkVal*dpCoeff)/2.65;   int res = (int)(mDim);  return res;}

}
