/*
 * Runs the viewfinder screen: a live camera preview with frame-guide overlays, a focal-length
 * wheel, and dialogs for cameras, boosters, anamorphic factors, LUTs, settings sets, calibration
 * and depth of field. A shot goes from pressCapture through Camera.takePicture into
 * mPictureWithThreads, which crops or letterboxes the picture to match the overlay, applies the
 * LUT, draws guides and an optional caption strip, and then saves it to a new file, to MediaStore
 * or to a requesting app's Uri. Saved state is applied once by restoreSettings, triggered by
 * previewReady_Callback or by the billing status callbacks, and onStop writes it back to the
 * MY_PREFS preferences and to two serialized list files. Preview, overlay, camera body and context
 * are static fields, so dialogs and callbacks reach them through the class. The UserStatus premium
 * flags decide which resource arrays, menu rows and buttons are offered.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import inapppurchases.InAppBillingManager;
import net.galdero.dev.magic_cinema_viewfinder_free.capturehelper.ExifWriteExecutor;
import net.galdero.dev.magic_cinema_viewfinder_free.data.SettingsBundleList;
import net.galdero.dev.magic_cinema_viewfinder_free.widgers.SpecialEffectsView;
import calderix.CaldeRix;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import net.galdero.dev.magic_cinema_viewfinder_free.capturehelper.ExifData;
import net.galdero.dev.magic_cinema_viewfinder_free.capturehelper.WriteExifData;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import java.util.concurrent.TimeUnit;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import net.galdero.dev.magic_cinema_viewfinder_free.SetListFragment.SetPickerDialog;
import net.galdero.dev.magic_cinema_viewfinder_free.data.SettingsBundle;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.CustomLUTList;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.CustomLUTManagerDialog;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.CustomLUTObject;
import android.graphics.Point;
import android.widget.EditText;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import androidx.appcompat.app.AppCompatDialog;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTArrayManager;
import net.galdero.dev.magic_cinema_viewfinder_free.widgers.CameraSelectDialog_DoubleTable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.CheckBox;
import android.view.Surface;
import android.widget.Spinner;
import android.preference.PreferenceManager;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import inapppurchases.IabStatusData;
import net.galdero.dev.magic_cinema_viewfinder_free.widgers.ToolBarToggleButton;

/**
 * Main viewfinder screen. Many fields are static, so their values outlive the instance and are
 * shared by every code path that reaches them through the class. Static helpers such as setVis and
 * setInvis work only after onCreate has assigned them.
 *
 * Main fullscreen activity. It receives sensor changes, CaldeRix UI and message callbacks, and
 * in-app billing results. It also holds the shared preview, overlay and context statics used by
 * the dialogs below.
 */
public class FullscreenActivity extends AppCompatActivity implements MySensorManager.OnMySensorChangedListener,
        CaldeRix.onMainUIReady, CaldeRix.additionalCalculationsCallback,
        CaldeRix.generalMessageWindow, InAppBillingManager.IabCallback {

    /**
     * Intent extra key under which the capture flow returns its multi-line EXIF summary to an app
     * that opened this screen with ACTION_IMAGE_CAPTURE.
     */
    private static final String DIRECT_EXIF_KEY = "direct_exif_key";

    /**
     * Set to this activity at the very start of onCreate. Static helpers such as getImageFolder,
     * getBaseFolder and the dialog animations read it, so none of them may run before onCreate has
     * started.
     */
    public static Context grandContext;
    /**
     * Replaced by a new Preview object in doChangeCamera, so code reads the field at the moment of
     * use instead of keeping its own reference; many callers also check it for null.
     */
    public static Preview preview;
    /**
     * Holds the current camera, booster, anamorphic, frame-guide, wide-adapter and DOF state.
     * activateSettingsBundle swaps in a new body built from a stored set, and onStop saves its ids
     * to the preferences.
     */
    static CameraBody theCameraBody;

    /**
     * Points at the open calibration or DOF dialog so that onActivityResult can write the
     * calibration guide's angle into its field. It is reset in onCreate and after a successful
     * calibration.
     */
    static Dialog globalDialog;

    /**
     * Created only when the build is not the universal one. It stays null otherwise, which
     * requestIabProStatus and onIabInitCompletedwithERROR check before using it.
     */
    static InAppBillingManager mInAppPurchaseManager;

    /**
     * Progress indicator shown by setVis when a shot starts and hidden by setInvis from the
     * picture callback.
     */
    static View progressGroup;
    /**
     * Standard gravity in m/s². convertVectorsToDegreesZ clamps the accelerometer z value to plus
     * or minus this value so that asin stays inside its domain.
     */
    public static final float G = 9.81f;
    private static final String TAG = "MainActivity";
    /**
     * Thumbnail button of the last saved shot. The capture code changes it only through post, so
     * the view updates run on the UI thread.
     */
    private static ImageButton lastSavedImageButton;
    /**
     * Thumbnail 120 pixels wide, built during capture and shown on lastSavedImageButton once the
     * media scan has finished; null when building it failed.
     */
    private static Bitmap smallBitmap;
    private static SpecialEffectsView mSpecialEffectsView;
    /**
     * Launch counter kept under the key new_rsb_promo; restoreSettings increments it and shows the
     * promo dialog when it reaches exactly 4.
     */
    public int selfPromoLaunchCount;
    public PermissionsManager permMan;
    /**
     * Current focal length in millimetres. The updateFL methods set it from the wheel, onStop
     * saves it as focusLength, and restoreSettings restores it with a default of 35.
     */
    int theFL;
    TextView viewAngle;
    TextView wheelValue;
    TextView FLText;
    /**
     * Main focal-length wheel. It is created only in material mode, but updatePerSettings, onStop,
     * restoreSettings and several callbacks use it without a null check.
     */
    CaldeRix mCaldeRix;
    /**
     * Focus-distance and aperture wheels of the DOF dialog. dofDialogInitControls builds new ones
     * each time the dialog opens, and immediateCalculationAfterPointerMoved reads both.
     */
    CaldeRix focDistScale;
    CaldeRix apertScale;
    TextView bigCentralDisplay;
    TextView bigCentralDisplayAnamorph;
    TextView bigCentralDisplayBooster;
    TextView anamorphicIndex;
    TextView aspectRatioIndex;
    RelativeLayout totalView;
    FrameLayout previewWithOverlaysHostView;
    /**
     * Non-null only while the DOF dialog is open. onResume and onPause leave the preview alone
     * while it is set, and byMetricsCoeff converts distances through it.
     */
    DOFDialogManager mDOFDialogManager;
    Handler h2;
    /**
     * System display density factor, for example 2.625 on a 420-dpi screen; used to size caption
     * text, margins and stroke widths.
     */
    public float dpCoeff;
    float delta;
    /**
     * Latest tilt and pitch in degrees from OnSensorChanged. pressCapture copies them at the
     * shutter press, and getMatrix reads the tilt to decide on auto-rotation.
     */
    public float floatingTiltAngle;
    public float floatingPitchAngle;
    RelativeLayout controlPanelView_1_8;
    /**
     * True while auto-exposure lock is on; the lock button reads it to choose between
     * expoLockEnable and expoLockDisable.
     */
    public boolean expoLockButtonEnabled;

    static MySensorManager theSensorManager;
    /**
     * EXTRA_OUTPUT Uri of an ACTION_IMAGE_CAPTURE request. When set, the capture flow writes the
     * shot there as JPEG, returns a result with the EXIF summary and finishes the activity.
     */
    private Uri mRequestingAppUri;

    public MaterialDesign mMaterialDesign;

    FrameLayout previewWithOverlaysView;
    /**
     * Absolute path of the current output file. It is reset to null before each save and copied
     * into the EXIF data, so it stays null when no file could be made.
     */
    private String fileName = null;
    /**
     * Set when billing init succeeds, so that onQueryFinished runs restoreSettings once the PRO
     * status is known; cleared when that happens.
     */
    private boolean flagRestoreAfterRequest = false;
    private SettingsBundleList mSettingsBundleList = new SettingsBundleList();

    /**
     * Whether external storage was mounted at start. After a media scan it picks the gallery
     * notice or the internal-memory notice.
     */
    private boolean extMemory = true;

    /**
     * Frame-guide overlay. It supplies the crop shifts, guide fractions, scales and pixel sizes
     * that the capture flow uses, and mOverlay.update is called after every focal-length, booster,
     * camera or guide change.
     */
    static Overlay mOverlay;
    /**
     * Set in inflateIabStatus, for non-PRO users only, from whether the image folder already
     * exists; pressCapture reads it on the first launch.
     */
    public boolean magicFolderExists;
    public Handler handAmaz = new Handler();
    /**
     * Starts at 1 and grows each time the wheel is released; the hideBigCentralDisplay runnable
     * uses it to time the review prompt.
     */
    int frameCount = 1;
    Button captureButton;
    FloatingActionButton fab;

    boolean metricsSpinnerSystemInit;
    Runnable setupLayoutsRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * Cleared when the wheel starts moving and set again when it stops, so a drag on the wheel is
     * not also taken as a long click.
     */
    boolean longClickIsPossible = true;
    /**
     * Sensor angles captured at the shutter press, so the caption strip and EXIF show the angles
     * of the moment of capture and not of the moment of saving.
     */
    public float capturePitchAngle;
    public float captureTiltAngle;
    private ImageView autoFocusConfirmationImage;
    /**
     * Flash index from 0 to MAX_FLASH_MODES_NUMBER - 1, and white-balance index into the preview's
     * mode list. onStop saves them as flashID and wbID, and prepareCurrentSet copies them into a
     * set.
     */
    private int currentFlashModeID;
    private int currentWBModeID;
    private AppCompatActivity mActivity;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * A new executor is made for each saved JPEG inside the media-scan callback; it runs
     * WriteExifData on the shared ExifData.
     */
    ExifWriteExecutor exifWriteExecutor;

    private ImageView gpsIcon;
    private int saveCount = 0;
    /**
     * Lets restoreSettings run only once per activity instance, whichever of its callers reaches
     * it first.
     */
    private boolean settingsRestoredWithPreview = false;
    private boolean safePreviewResume = true;
    /**
     * Read from the preferences and incremented on each onResume, then saved in onStop; the
     * autofocus hint is shown while it is below 6.
     */
    int launchesWithNewAF = 0;

    private int debug_totalDataLines = 0;

    /**
     * Placeholder that getCurrentWBMode returns when there is no preview or no white-balance mode
     * list.
     */
    String WB_NOT_DEFINED = "WB not defined";
    /**
     * Multi-line summary of camera name, focal length, date and extra EXIF info, built for each
     * capture and returned to a requesting app under DIRECT_EXIF_KEY.
     */
    String directExifDataString = null;

    /**
     * True when the first launch finds no image folder and the user is not PRO; while true it
     * keeps pressCapture from moving the launch counter to 19.
     */
    public boolean freshProgram;

    /**
     * Set in onCreate from CameraBody.isVIPcountry for the device's country; a VIP user keeps the
     * launch counter at 1 in pressCapture.
     */
    public boolean isVIP = true;

    /**
     * Mode keys accepted by getSupportFile: custom LUT list, log file and settings sets.
     */
    public static final String LUT_FILE_TYPE = "lut";
    public static final String LOG_FILE_TYPE = "log";
    public static final String SET_FILE_TYPE = "sets";
    private boolean hasTappedNewFrameGuide = false;

    /**
     * Millisecond constants; PREMIUM_PERIOD is one hour, the same length that
     * rewardedPremiumPeriodStillValid tests with its own literal.
     */
    static final long HOURS = 1000 * 60 * 60;
    static final long MINUTES = 60 * 1000;
    static final long PREMIUM_PERIOD = 1000 * 60 * 60;
    Handler handler2 = new Handler();

    /**
     * Message codes that CaldeRix passes to generalMessageWindow.
     */
    public static final int FIRST_CLICK_YELLOW_TRIANGLE_MESSAGE = 7701;
    public static final int CALDERIX_MESSAGE_LOCKED = 7702;
    public static final int CALDERIX_MESSAGE_UNLOCKED = 7703;

    public static final int CAPTURE_LAUNCHES_LIMIT = 23;

    /**
     * Spinner dialog shown while a custom LUT file is parsed. importCustomLUTtFromFile creates and
     * dismisses it only through handler2 posts.
     */
    ProgressDialog dialog = null;

    /**
     * Set by checkPermissions when camera or storage permission is missing, or internet permission
     * for a non-PRO user. It blocks capture and list loading, and only
     * activateAppAfterCriticalFailure clears it.
     */
    public boolean global_critical_permissions_failure = false;

    /**
     * Time of the last back press. Being static, it survives activity recreation within the same
     * process.
     */
    private static long backPressed_timestamp;


    /**
     * Number of flash states that toggleFlashMode cycles through; it must match the three icons in
     * setFlashModeByID.
     */
    private static final int MAX_FLASH_MODES_NUMBER = 3;

    /**
     * Focal-length range of the legacy slider mapping: val2FocusLength turns inputs from -1 to 1
     * into 199 down to 7, a span of 192, which is MAX_FL - MIN_FL.
     */
    public static final int MIN_FL = 7;

    public static final int MAX_FL = 199;
    /**
     * Type codes for getOutputMediaFile, giving IMG_ .jpg, VID_ .mp4 and PIC_ .png names.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_IMAGE_LOSSLESS = 3;

    /**
     * Milliseconds the big central focal-length display stays visible after the wheel is released.
     */
    public static final int BIG_CENTRAL_DELAY = 300;
    public boolean dofWasOpened = false;

    private static final int RATEUS_FIRST_LAUNCH = 2;
    private static final int RATEUS_EVERY_LAUNCHES = 3;
    private int promoMay2016LaunchCount;


    /**
     * Posted by hideBigCentralDisplayDelayed and removed by showBigCentralDisplay and
     * updateBigCentralDisplay, so the display hides only after the wheel has been still for
     * BIG_CENTRAL_DELAY.
     */
    Runnable hideBigCentralDisplay = new Runnable() {
        @Override
        public void run() {
            bigCentralDisplay.setVisibility(View.INVISIBLE);
            bigCentralDisplayBooster.setVisibility(View.INVISIBLE);
            bigCentralDisplayAnamorph.setVisibility(View.INVISIBLE);
            // Any exception from the review check or the review dialog is swallowed, so hiding the
            // display is never undone.
            try {
                if (Application.getNeedsToSendReview())
                {
                    // ask for a review every 20 frames, offset by 10
                    if ((frameCount+10)%20 == 0) {
                        // Because frameCount starts at 1 and grows on each wheel release, the
                        // prompt can come when frameCount is 10, 30, 50 and so on, that is after
                        // the ninth release, then every twentieth.
                        showRateTheApp();
                    }
                }
            }
            catch (Exception e) {
                // ignored
            }
        }
    };

    /**
     * Launch counter, read and incremented in restoreSettings and saved in onStop; the intro, the
     * calibration hint, the promo and the first-capture checks in pressCapture depend on it.
     */
    public int launches;
    TextView focalLength_tv;

    /**
     * Continuous-autofocus state, restored from AF_ENABLED in onCreate and saved in onStop.
     * markAFenabled and markAFdisabled compare with it to blink only on a real change.
     */
    public boolean AFEnabled;

    RelativeLayout caldeRixParent;
    RelativeLayout caldeRixParent2;
    RelativeLayout newControlPanel;
    /**
     * Saved as NEVER_CLICKED in onStop. CaldeRix reads it through getNeverClickedYellowTriangle,
     * and generalMessageWindow clears it when the first-click message is shown.
     */
    boolean neverClickedYellowTriange = true;

    public Utils utils;
    /**
     * Lock object used by setSafePreviewResume and getSafePreviewResume around safePreviewResume.
     */
    private Object semaphoreSafePreviewResume;





















    /**
     * Caption parts kept for the EXIF data: camera line, frame short name, and tilt and pitch as
     * whole degrees. They are assigned only while the caption strip is drawn.
     */
    String cameraExifString = null;
    String frameExifText = null;
    String tiltExifString = null;
    String pitchExifString = null;




    // ------------------------------------------------------------------------------


    private Camera.PictureCallback mPictureWithThreads = new Camera.PictureCallback() {

        // One ExifData instance serves every capture through this callback; each save overwrites
        // its fields before WriteExifData receives it from the media-scan callback.
        final ExifData exifData = new ExifData();

        // Receives the JPEG bytes from takePicture. It restarts the preview at once, then crops or
        // letterboxes the image to match the overlay, applies the LUT, draws guides and an
        // optional caption strip, rotates, saves, scans, and for an external request returns a
        // result and finishes the activity.
        public void onPictureTaken(final byte[] dataFinal, Camera camera) {

            // Output is JPEG unless the PNG setting is on; a requesting app still receives JPEG
            // further below.
            boolean isDestinationFileJPG = !Global.use_png_format;

            if (preview != null) {

                // takePicture leaves the preview stopped, so startPreview restarts it;
                // setSafe(true) lets pressCapture accept the next shot while this one is still
                // being processed.
                preview.setSafe(true);
                if (preview.getCamera() != null) {
                    preview.getCamera().startPreview();
                }
            }

            // The capture control is re-enabled before processing starts, and again at the end of
            // the run.
            if (!mMaterialDesign.isEnabled()) {
                captureButton.setActivated(true);
                captureButton.setClickable(true);
            } else {
                fab.setActivated(true);
                fab.setClickable(true);
            }


            Thread t = new Thread(new Runnable() { // the image processing thread

                @SuppressWarnings("deprecation")

                @SuppressLint("SimpleDateFormat")
                public void run() {

                    int saveSuccess = 0; // 0 is success, other is failure

                    // insufficientMemory marks a Throwable that is not an Exception, such as
                    // OutOfMemoryError, while the image is built; crashed marks an ordinary
                    // Exception. Either one skips the whole save.
                    boolean insufficientMemory = false;
                    boolean crashed = false;


                    float adapterAnamorphicIndex = theCameraBody.addOnOpticalAdapterAnamorphicIndex;

                    mCaldeRix.doExternalVibrate(40); // short vibration after the picture is captured


                    // Collects sizes, shifts and crop decisions step by step; the text ends up in
                    // Application.captureDebugString for the about dialog's tech info.
                    StringBuffer stringBuffer = new StringBuffer();

                    // An index scale of 1 or more means the overlay frame lies inside the picture,
                    // so the picture is cropped; below 1 the frame is larger than the picture, and
                    // the shot is placed on a warning-tile background instead.
                    float scaleIndex = mOverlay.getIndexScale();

                    Bitmap picTaken_mod = null;

                    if (scaleIndex >= 1) { // FRAME-BASED CROP


                        stringBuffer.append("/indexScale = " + scaleIndex);


                        int samp_hshift;
                        int samp_vshift;

                        Bitmap uncroppedPicture = null;

                        try {
                            float previewPictureIndexCoeff = preview.indexPictureVsPreview;

                            stringBuffer.append(" /HShift/VShift = " + mOverlay.getHShift() + "/" + mOverlay.getVShift());
                            stringBuffer.append(" /indexPictureVsPreview = " + preview.indexPictureVsPreview);

                            // Overlay shifts are in preview pixels; multiplying by
                            // indexPictureVsPreview gives picture pixels. A shift of 40 with a
                            // factor of 2.5 removes 100 pixels on each side.
                            samp_hshift = (int) (mOverlay.getHShift() * preview.indexPictureVsPreview);
                            samp_vshift = (int) (mOverlay.getVShift() * preview.indexPictureVsPreview);


                            stringBuffer.append(" /paddings(x,y) = " + samp_hshift + "/" + samp_vshift);

                            // The decoded picture is already squeezed vertically by the add-on
                            // adapter factor, so later vertical values pass through shrinkMoonDog
                            // to match it.
                            uncroppedPicture = createMoonDogAwareImage(dataFinal);
                            // The LUT goes on before the guide rectangle is drawn, so the guide
                            // keeps its own colour in the saved image.
                            if (LUTManager.isLUTActive()) {
                                uncroppedPicture = preview.applyLUT2Bitmap(uncroppedPicture);
                            }

                            // Canvas needs a mutable bitmap; an immutable result is copied as
                            // ARGB_8888 before drawing.
                            if (!uncroppedPicture.isMutable()) {
                                uncroppedPicture = uncroppedPicture.copy(Bitmap.Config.ARGB_8888, true);
                            }

                            stringBuffer.append(" /SIZE OF picTaken_mod =" + uncroppedPicture.getWidth() + "/" + uncroppedPicture.getHeight());

                            // Guide edges are fractions of the picture size taken from the
                            // overlay: a top-left x fraction of 0.1 on a 4000-pixel-wide picture
                            // gives start_x 400.
                            int fin_y = (int) (uncroppedPicture.getHeight() * mOverlay.getBottomRightGuideYIndex());
                            int start_y = (int) (uncroppedPicture.getHeight() * mOverlay.getTopLeftGuideYIndex());
                            int start_x = (int) (uncroppedPicture.getWidth() * mOverlay.getTopLeftGuideXIndex());
                            int fin_x = (int) (uncroppedPicture.getWidth() * mOverlay.getBottomRightGuideXIndex());

                            // start_y + (fin_y - start_y) equals fin_y, so the rectangle runs from
                            // the top-left to the bottom-right guide point.
                            Rect r = new Rect(start_x, start_y, fin_x, start_y + (fin_y - start_y));
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setStyle(Paint.Style.STROKE);
                            // With guides hidden the rectangle is drawn with the transparent
                            // colour resource, so the picture gets no visible frame.
                            if (theCameraBody.areFrameGuidesVisible()) {
                                paint.setColor(getFrameGuideColor());
                            } else {
                                paint.setColor(getResources().getColor(R.color.transparent));
                            }

                            // Stroke of 21 scaled by density over 2.65: at density 2.625 it
                            // becomes 20 pixels.
                            paint.setStrokeWidth(byDencityCoeff(21));
                            Canvas cv = new Canvas(uncroppedPicture);
                            cv.drawRect(r, paint);

                            stringBuffer.append(" /SIZE OF picTaken =" + uncroppedPicture.getWidth() + "/" + uncroppedPicture.getHeight());

                            // Width after removing samp_hshift on both sides. The check can fire
                            // only when the shift is negative, and then limits the width to the
                            // picture width minus the shift minus one.
                            int croppedWidth = uncroppedPicture.getWidth() - 2 * samp_hshift;
                            if (samp_hshift + croppedWidth > uncroppedPicture.getWidth()) {
                                Log.d(TAG, "croppedWidth was " + croppedWidth + " -TOO WIDE");
                                croppedWidth = uncroppedPicture.getWidth() - samp_hshift - 1;
                                Log.d(TAG, "croppedWidth is now " + croppedWidth + " -ACCEPTABLE");
                            }

                            // Same rule for the height, with the vertical shift reduced by
                            // shrinkMoonDog because the decoded picture was squeezed vertically.
                            int croppedHeight = uncroppedPicture.getHeight() - 2 * shrinkMoonDog(samp_vshift);
                            if (samp_vshift + croppedHeight > uncroppedPicture.getHeight()) {
                                Log.d(TAG, "croppedHeight was " + croppedHeight + " -TOO HIGH");
                                croppedHeight = uncroppedPicture.getHeight() - shrinkMoonDog(samp_vshift) - 1;
                                Log.d(TAG, "croppedHeight is now " + croppedHeight + " -ACCEPTABLE");
                            }

                            stringBuffer.append(" /cropped dimensions =  " + croppedWidth + "/" + croppedHeight);

                            // The condition is true only when cropping to the frame guide is
                            // enabled and the guides are visible; then the picture is cut to the
                            // guide rectangle.
                            if (Global.crop_images_to_frame_guide && (!Global.crop_images_to_frame_guide || theCameraBody.areFrameGuidesVisible())) {//crop_images_to_frame_guide

                                if (theCameraBody.areFrameGuidesVisible()) { // FRAME-BASED CROPPING
                                    picTaken_mod = Bitmap.createBitmap(uncroppedPicture, start_x, start_y, (fin_x - start_x), (fin_y - start_y));
                                    stringBuffer.append(" /FRAME-BASED CROP DONE");
                                } else { // NO CROPPING
                                    picTaken_mod = uncroppedPicture;
                                }
                            } else { // NORMAL CROPPING
                                // Otherwise only the overlay shifts are removed, keeping the area
                                // the preview showed.
                                picTaken_mod = Bitmap.createBitmap(uncroppedPicture, samp_hshift, shrinkMoonDog(samp_vshift), croppedWidth, croppedHeight);
                                stringBuffer.append(" /NORMAL CROP DONE");
                            }

                            // The uncropped bitmap is freed only when a different bitmap came out,
                            // since freeing the one still in use would break the save.
                            if (picTaken_mod != uncroppedPicture) {
                                uncroppedPicture.recycle();
                            }


                            stringBuffer.append(" /SIZE OF CROPPED picTaken_mod " + picTaken_mod.getWidth() + "/" + picTaken_mod.getHeight());

                            // A crop narrower than the overlay's pixel width is scaled up to that
                            // width, keeping its proportions: 1200x675 against a width of 1920
                            // gives k = 1.6 and 1920x1080.
                            if (picTaken_mod.getWidth() < mOverlay.pixelWidth) {

                                stringBuffer.append(" /Arguments for resizing " + mOverlay.pixelHeight + "/" + theCameraBody.getAnamorphicCoeff());

                                double k = (double) mOverlay.pixelWidth / (double) picTaken_mod.getWidth();
                                int y = (int) (k * picTaken_mod.getHeight());

                                picTaken_mod = Bitmap.createScaledBitmap(picTaken_mod, mOverlay.pixelWidth, y, false);
                                if (picTaken_mod != picTaken_mod) {
                                    picTaken_mod.recycle();
                                }
                            }

                            stringBuffer.append(" /SIZE OF FINAL picTaken_mod "  + picTaken_mod.getWidth() + "/" + picTaken_mod.getHeight());


                        } catch (Exception e) {
                            crashed = true;

                        } catch (Throwable e) {
                            insufficientMemory = true;

                        }

                        // Stored even when building failed, so the tech info shows how far the
                        // steps got.
                        Application.captureDebugString = stringBuffer.toString();


                    } else { // OVERSIZED CROP

                        try {

                            // Oversized path: the overlay frame is larger than the picture, so the
                            // shot is shrunk to the overlay's pixel size and then placed on a
                            // bigger warning-tile canvas sized from the overlay scales.
                            Bitmap tmppicTaken_mod = createMoonDogAwareImage(dataFinal);


                            // Scaled only when wider than the overlay; the target height passes
                            // through shrinkMoonDog to keep the adapter squeeze.
                            if (tmppicTaken_mod.getWidth() > mOverlay.pixelWidth) {

                                picTaken_mod = Bitmap.createScaledBitmap(tmppicTaken_mod, mOverlay.pixelWidth, shrinkMoonDog(mOverlay.pixelHeight), false);

                            } else {
                                picTaken_mod = tmppicTaken_mod;
                            }

                            if (picTaken_mod != tmppicTaken_mod) {
                                tmppicTaken_mod.recycle();
                            }

                            // In this path the LUT is applied after the downscale, on the smaller
                            // bitmap.
                            if (LUTManager.isLUTActive()) {
                                picTaken_mod = preview.applyLUT2Bitmap(picTaken_mod);
                            }

                            tmppicTaken_mod = null;

                            if (!picTaken_mod.isMutable()) {
                                picTaken_mod = picTaken_mod.copy(Bitmap.Config.ARGB_8888, true);
                            }



                            // Both overlay scales below 1: the frame is larger than the picture on
                            // both axes. The tile is the pixel size divided by each scale, times
                            // indexScale; for pixelWidth 1920, Xscale 0.8 and indexScale 0.9,
                            // pWidth is 2400 and the tile 2160 pixels wide.
                            if (mOverlay.Xscale < 1 && mOverlay.Yscale < 1) { //square aspect ratio

                                int pWidth = (int) ((float) mOverlay.pixelWidth / mOverlay.Xscale);
                                int pHeight = shrinkMoonDog((int) ((float) mOverlay.pixelHeight / mOverlay.Yscale));

                                int currentPixelWidth = mOverlay.pixelWidth;
                                int currentpixelHeight =
                                        shrinkMoonDog(mOverlay.pixelHeight);
                                // warn_tile is stretched to the canvas size and fills the area
                                // outside the real picture.
                                Bitmap ti = BitmapFactory.decodeResource(getResources(), R.drawable.warn_tile);
                                Bitmap tileImage = Bitmap.createScaledBitmap(ti, (int) ((float) pWidth * mOverlay.getIndexScale()), (int) ((float) pHeight * mOverlay.getIndexScale()), false);
                                Canvas cv = new Canvas(tileImage);

                                // The picture is drawn centred on the tile: the target rectangle
                                // has the scaled picture size and is offset by half of the size
                                // difference on each axis.
                                Rect r = new Rect(0, 0, (int) ((currentPixelWidth - 1) * mOverlay.getIndexScale()), (int) ((currentpixelHeight - 1) * mOverlay.getIndexScale()));
                                r.offset((int) ((pWidth - picTaken_mod.getWidth()) * mOverlay.getIndexScale() / 2), (int) ((pHeight - picTaken_mod.getHeight()) * mOverlay.getIndexScale() / 2));
                                cv.drawBitmap(picTaken_mod, null, r, null);

                                // Here the guide edges are fractions of the tile, not of the
                                // picture.
                                int start_x = (int) (tileImage.getWidth() * mOverlay.getTopLeftGuideXIndex());
                                int start_y = (int) (tileImage.getHeight() * mOverlay.getTopLeftGuideYIndex());
                                int fin_x = (int) (tileImage.getWidth() * mOverlay.getBottomRightGuideXIndex());
                                int fin_y = (int) (tileImage.getHeight() * mOverlay.getBottomRightGuideYIndex());


                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setStyle(Paint.Style.STROKE);

                                if (!theCameraBody.areFrameGuidesVisible()) {
                                    paint.setColor(getResources().getColor(R.color.transparent));
                                } else {
                                    paint.setColor(getFrameGuideColor());
                                }

                                // A thinner stroke (9, density-scaled) than in the crop path,
                                // since the tile is the saved canvas.
                                paint.setStrokeWidth(byDencityCoeff(9));

                                Canvas canvas = new Canvas(tileImage);
                                r = new Rect(start_x, start_y, fin_x, fin_y);
                                canvas.drawRect(r, paint);

                                // With cropping on and guides visible the result is cut to the
                                // guide rectangle; otherwise the whole tile, warning area
                                // included, is kept.
                                if (Global.crop_images_to_frame_guide && theCameraBody.areFrameGuidesVisible()) {//crop_images_to_frame_guide
                                    picTaken_mod = Bitmap.createBitmap(tileImage, start_x, start_y, (fin_x - start_x), (fin_y - start_y));
                                } else {
                                    picTaken_mod = tileImage;
                                }


                            } else if (mOverlay.Xscale < 1) { //vertical aspect ratio

                                int pWidth = (int) ((float) mOverlay.pixelWidth / mOverlay.Xscale);
                                int pHeight = shrinkMoonDog((int) ((float) mOverlay.pixelHeight / mOverlay.Yscale));

                                int currentPixelWidth = mOverlay.pixelWidth;
                                int currentpixelHeight = shrinkMoonDog(mOverlay.pixelHeight);
                                Bitmap ti = BitmapFactory.decodeResource(getResources(), R.drawable.warn_tile);
                                Bitmap tileImage = Bitmap.createScaledBitmap(ti, (int) ((float) pWidth * mOverlay.getIndexScale()), (int) ((float) pHeight * mOverlay.getIndexScale()), false);
                                Canvas cv = new Canvas(tileImage);

                                int sq_croppedWidth = currentPixelWidth;
                                // When the overlay width exceeds the bitmap width, the crop width
                                // becomes the bitmap width minus one.
                                if (0 + currentPixelWidth > picTaken_mod.getWidth()) {
                                    Log.d(TAG, "sq_croppedWidth was " + currentPixelWidth + " -TOO WIDE");
                                    sq_croppedWidth = picTaken_mod.getWidth() - 0 - 1;
                                    Log.d(TAG, "sq_croppedWidth is now " + sq_croppedWidth + " -ACCEPTABLE");
                                }

                                // vertical offset of the cropped area inside the picture
                                int yOffset = currentpixelHeight - pHeight;
                                // Example: currentpixelHeight 1080 and pHeight 900 give yOffset
                                // 180, so rows 90 to 989 are kept. If that would run past the
                                // bitmap, the height is cut to fit, minus one row.
                                int sq_croppedHeight = pHeight;
                                if (yOffset / 2 + pHeight > picTaken_mod.getHeight()) {
                                    Log.d(TAG, "sq_croppedHeight was " + pHeight + " -TOO HIGH");
                                    sq_croppedHeight = picTaken_mod.getHeight() - yOffset / 2 - 1;
                                    Log.d(TAG, "sq_croppedHeight is now " + sq_croppedHeight + " -ACCEPTABLE");
                                }


                                picTaken_mod = Bitmap.createBitmap(
                                        picTaken_mod,
                                        0,
                                        yOffset / 2,
                                        sq_croppedWidth,
                                        sq_croppedHeight);

                                // The cropped picture is stretched to the full tile height and
                                // offset horizontally by half of the width difference.
                                Rect r = new Rect(0, 0, (int) ((currentPixelWidth - 1) * mOverlay.getIndexScale()), (int) ((pHeight - 1) * mOverlay.getIndexScale()));
                                r.offset((int) ((pWidth - picTaken_mod.getWidth()) * mOverlay.getIndexScale() / 2), 0);
                                cv.drawBitmap(picTaken_mod, null, r, null);

                                int start_x = (int) (tileImage.getWidth() * mOverlay.getTopLeftGuideXIndex());
                                int start_y = (int) (tileImage.getHeight() * mOverlay.getTopLeftGuideYIndex());
                                int fin_x = (int) (tileImage.getWidth() * mOverlay.getBottomRightGuideXIndex());
                                int fin_y = (int) (tileImage.getHeight() * mOverlay.getBottomRightGuideYIndex());


                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setStyle(Paint.Style.STROKE);

                                if (!theCameraBody.areFrameGuidesVisible()) {
                                    paint.setColor(getResources().getColor(R.color.transparent));
                                } else {
                                    paint.setColor(getFrameGuideColor());
                                }

                                paint.setStrokeWidth(byDencityCoeff(9));

                                Canvas canvas = new Canvas(tileImage);
                                r = new Rect(start_x, start_y, fin_x, fin_y);
                                canvas.drawRect(r, paint);

                                if (Global.crop_images_to_frame_guide && theCameraBody.areFrameGuidesVisible()) {//crop_images_to_frame_guide
                                    picTaken_mod = Bitmap.createBitmap(tileImage, start_x, start_y, (fin_x - start_x), (fin_y - start_y));
                                } else {
                                    picTaken_mod = tileImage;
                                }

                            } else { //horizontal aspect ratio

                                int pWidth = (int) ((float) mOverlay.pixelWidth / mOverlay.Xscale);
                                int pHeight = shrinkMoonDog((int) ((float) mOverlay.pixelHeight / mOverlay.Yscale));

                                int currentPixelWidth = mOverlay.pixelWidth;
                                int currentpixelHeight = shrinkMoonDog(mOverlay.pixelHeight);

                                // horizontal offset of the cropped area inside the picture
                                int xOffset = currentPixelWidth - pWidth;
                                // Example: currentPixelWidth 1920 and pWidth 1600 give xOffset
                                // 320, so columns 160 to 1759 are kept; an overrun shrinks the
                                // width to fit minus one.
                                int sq_croppedWidth = pWidth;
                                if (xOffset / 2 + pWidth > picTaken_mod.getWidth()) {
                                    Log.d(TAG, "sq_croppedWidth was " + pWidth + " -TOO WIDE");
                                    sq_croppedWidth = picTaken_mod.getWidth() - xOffset / 2 - 1;
                                    Log.d(TAG, "sq_croppedWidth is now " + sq_croppedWidth + " -ACCEPTABLE");
                                }

                                // The height is limited to the bitmap height minus one when the
                                // overlay height is larger.
                                if (0 + currentpixelHeight > picTaken_mod.getHeight()) {
                                    Log.d(TAG, "sq_croppedHeight was " + currentpixelHeight + " -TOO HIGH");
                                    currentpixelHeight = picTaken_mod.getHeight() - 0 - 1;
                                    Log.d(TAG, "sq_croppedHeight is now " + currentpixelHeight + " -ACCEPTABLE");
                                }

                                picTaken_mod = Bitmap.createBitmap(
                                        picTaken_mod,
                                        xOffset / 2,
                                        0,
                                        sq_croppedWidth,
                                        currentpixelHeight);


                                // The crop is scaled by indexScale so that it matches the tile,
                                // which is sized with the same factor.
                                int scaledWidth = (int) (picTaken_mod.getWidth() * mOverlay.getIndexScale());
                                int scaledHeight = (int) (picTaken_mod.getHeight() * mOverlay.getIndexScale());
                                picTaken_mod = Bitmap.createScaledBitmap(picTaken_mod, scaledWidth, scaledHeight, false);

                                Bitmap ti = BitmapFactory.decodeResource(getResources(), R.drawable.warn_tile);
                                Bitmap tileImage = Bitmap.createScaledBitmap(ti, (int) ((float) pWidth * mOverlay.getIndexScale()), (int) ((float) pHeight * mOverlay.getIndexScale()), false);
                                Canvas cv = new Canvas(tileImage);
                                Rect r = new Rect(0, 0, scaledWidth, scaledHeight);
                                // Vertical centring: the picture is offset by half of the height
                                // the tile has beyond the scaled picture.
                                r.offset(0, (tileImage.getHeight() - scaledHeight) / 2);
                                cv.drawBitmap(picTaken_mod, null, r, null);

                                int start_x = (int) (tileImage.getWidth() * mOverlay.getTopLeftGuideXIndex());
                                int start_y = (int) (tileImage.getHeight() * mOverlay.getTopLeftGuideYIndex());
                                int fin_x = (int) (tileImage.getWidth() * mOverlay.getBottomRightGuideXIndex());
                                int fin_y = (int) (tileImage.getHeight() * mOverlay.getBottomRightGuideYIndex());

                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setStyle(Paint.Style.STROKE);

                                if (!theCameraBody.areFrameGuidesVisible()) {
                                    paint.setColor(getResources().getColor(R.color.transparent));
                                } else {
                                    paint.setColor(getFrameGuideColor());
                                }

                                paint.setStrokeWidth(byDencityCoeff(9));

                                Canvas canvas = new Canvas(tileImage);
                                r = new Rect(start_x, start_y, fin_x, fin_y);
                                canvas.drawRect(r, paint);

                                if (Global.crop_images_to_frame_guide && theCameraBody.areFrameGuidesVisible()) { //crop_images_to_frame_guide
                                    picTaken_mod = Bitmap.createBitmap(tileImage, start_x, start_y, (fin_x - start_x), (fin_y - start_y));
                                } else {
                                    picTaken_mod = tileImage;
                                }

                            }


                        } catch (Exception e) {
                            // Same split of failures as in the crop path: an Exception marks a
                            // crash, anything else lack of memory.
                            crashed = true;

                        } catch (Throwable e) {
                            insufficientMemory = true;

                        }

                    }


                    // For an external request the progress group is hidden before saving; for a
                    // normal shot it is hidden at the end of the run.
                    if (mRequestingAppUri != null) {
                        setInvis();
                    }



                    File picFile = null;

                    // Everything below needs a built bitmap, so it runs only when neither failure
                    // flag is set.
                    if (!insufficientMemory && !crashed) {



                        // The keep-small setting limits the width to twice the overlay pixel
                        // width: a 5000-pixel shot with pixelWidth 1920 gets shrink ≈ 1.30 and
                        // becomes 3840 wide, its height divided by the same factor.
                        if (Global.keep_images_small) {
                            if (picTaken_mod.getWidth() > 2 * mOverlay.pixelWidth) {

                                float shrink = ((float) picTaken_mod.getWidth()) / (2 * (float) mOverlay.pixelWidth);

                                picTaken_mod = Bitmap.createScaledBitmap(picTaken_mod, (int) (picTaken_mod.getWidth() / shrink), (int) (picTaken_mod.getHeight() / shrink), false);

                            }
                        }


                        // Rotation from camera and display orientation; a non-zero angle rebuilds
                        // the bitmap through a rotation matrix.
                        int rotation = getImageRotation();

                        if (rotation != 0) {
                            Matrix rotationMatrix = new Matrix();
                            rotationMatrix.postRotate(rotation);
                            picTaken_mod = Bitmap.createBitmap(picTaken_mod, 0, 0, picTaken_mod.getWidth(), picTaken_mod.getHeight(), rotationMatrix, true);
                        }


                        try {
                            // Thumbnail 120 pixels wide with the same aspect: 4000x2250 gives
                            // 120x67. It is rotated like the saved image when getMatrix returns a
                            // rotation.
                            Bitmap temp = Bitmap.createScaledBitmap(picTaken_mod, 120, 120 * picTaken_mod.getHeight() / picTaken_mod.getWidth(), false);


                            Matrix matM = getMatrix();


                            if (matM == null) {
                                smallBitmap = temp;
                            } else {

                                smallBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matM, true);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            smallBitmap = null;
                        }


                        Bitmap temporarilyBMP = null;


                        // Caption strip: rows under the picture hold camera, focal length, frame,
                        // view angle, date, tilt and pitch, and optionally location.
                        if (Global.include_meta_data) {


                            // scale ties the text size to the picture width: 4000 pixels over 550,
                            // divided by a density of 2.625, is about 2.77.
                            float scale = (float) picTaken_mod.getWidth() / 550;
                            scale = scale / dpCoeff;

                            // two caption lines, three with the location line
                            int height = (int) ((Global.global_pref_location_service_on ? 3 : 2) * (18 * scale) * dpCoeff);

                            // With scale 2.77 and density 2.625 the strip is 2 × 18 × 2.77 × 2.625
                            // ≈ 261 pixels high. The canvas is the prog1 drawable stretched to the
                            // picture size plus the strip.
                            temporarilyBMP = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.prog1), picTaken_mod.getWidth(), picTaken_mod.getHeight() + height, false);
                            // pad_tile repeats as a shader over the whole canvas before the
                            // picture is drawn on top, so the pattern shows only in the strip.
                            Bitmap texti = BitmapFactory.decodeResource(getResources(), R.drawable.pad_tile);

                            Shader shader = new BitmapShader(texti, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setShader(shader);


                            Canvas canvas = new Canvas(temporarilyBMP);
                            Rect r = new Rect(0, 0, picTaken_mod.getWidth() - 1, picTaken_mod.getHeight() - 1 + height);

                            r.offset(0, 0);
                            canvas.drawRect(r, paint);


                            Canvas finishing = new Canvas(temporarilyBMP);
                            // The picture fills the top part of the canvas; the strip below it
                            // keeps the tiled pattern.
                            r = new Rect(0, 0, picTaken_mod.getWidth() - 1, picTaken_mod.getHeight() - 1);

                            r.offset(0, 0);
                            finishing.drawBitmap(picTaken_mod, null, r, null);


                            // ------------------------------------------------------------------
                            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            textPaint.setColor(Color.WHITE);
                            // Text height is 12 × scale × density, about 87 pixels in the
                            // 4000-pixel example; rows sit at one, two and three text heights
                            // below the picture.
                            int textH = (int) (dpCoeff * 12.0 * scale);

                            textPaint.setTextSize(textH);

                            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));


                            // Left margin is textH × scale, about 241 pixels in the same example.
                            int xx = (int) (textH * scale);

                            // First row: camera short name, plus the active LUT's short name for
                            // PRO users. A failure reading the LUT name leaves the camera text as
                            // it is.
                            String senTit = getString(R.string.camera) + ": " + theCameraBody.shortname;
                            if(UserStatus.PRO_STATUS){
                                if(LUTManager.isLUTActive()){
                                    try {
                                        senTit = senTit + " / LUT: " + getLUTshortName(LUTManager.getCurrentLUTid());
                                    } catch (Exception e){

                                    }
                                }
                            }
                            finishing.drawText(senTit, xx, picTaken_mod.getHeight() + textH, textPaint);
                            cameraExifString = senTit;


                            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

                            String anamorp = "";

                            // The anamorphic and booster parts appear only when their factor is
                            // not 1, for example "  |  1.33X" and "  |   x1.5".
                            if (theCameraBody.getAnamorphicCoeff() != 1) {
                                anamorp = "  |  " + theCameraBody.getAnamorphicCoeff() + "X";
                            }

                            DecimalFormat twoDForm = new DecimalFormat("#.##");
                            String booster = "";
                            if (mOverlay.getBoosterCoeff() != 1)
                                booster = "  |   x" + twoDForm.format(mOverlay.getBoosterCoeff());


                            // Second row: focal length in millimetres, then the booster and
                            // anamorphic parts.
                            String focalLengthText = getString(R.string.focalLength) + " " + (theFL) + " " + getString(R.string.mm);

                            finishing.drawText(focalLengthText + booster + anamorp, xx, picTaken_mod.getHeight() + textH * 2, textPaint);

                            String focalLengthCaption = focalLengthText + booster + anamorp;

                            // The aspect icon starts 50 density-scaled units times scale to the
                            // right of the second row's text, with its top at the first row's
                            // baseline.
                            Bitmap icon_small = BitmapFactory.decodeResource(getResources(), R.drawable.aspect_ratio_icon);
                            Rect sourceRect = new Rect(0, 0, (int) ((icon_small.getWidth() - 1) * scale), (int) ((icon_small.getHeight() - 1) * scale));
                            float X_wid = xx + textPaint.measureText(focalLengthText + booster + anamorp);
                            int icon_x = (int) (X_wid + byDencityCoeff(50) * scale);

                            sourceRect.offset(icon_x, picTaken_mod.getHeight() + textH);
                            finishing.drawBitmap(icon_small, null, sourceRect, null);




                            // Frame short name from the short-name array at the current guide id;
                            // "-" when the resource is missing or the name contains "No frame".
                            String asp = "-";

                            try {
                                asp = getResources().getStringArray(getFrameGuideItemsArrayShortNamesID())[theCameraBody.getFrameGuideAspectRatioID()];
                            } catch (Resources.NotFoundException e) {
                            }

                            if (asp.contains("No frame")) {
                                asp = "-";
                            }

                            finishing.drawText(asp, icon_x + byDencityCoeff(45) * scale, picTaken_mod.getHeight() + 2 * textH, textPaint);

                            frameExifText = asp;


                            // PRO users also get the view-angle icon and the angle rounded to
                            // whole degrees.
                            if(UserStatus.PRO_STATUS){
                                Bitmap icon_ta = BitmapFactory.decodeResource(getResources(), R.drawable.wide_angle_icon);

                                Rect sourceRect1 = new Rect(0, 0, (int) ((icon_ta.getWidth() - 1) * scale), (int) ((icon_ta.getHeight() - 1) * scale));
                                sourceRect1.offset((int) (X_wid + byDencityCoeff(300) * scale), picTaken_mod.getHeight() + textH);
                                finishing.drawBitmap(icon_ta, null, sourceRect1, null);

                                DecimalFormat df = new DecimalFormat("#####");

                                finishing.drawText(df.format(theCameraBody.getViewAngle()) + "°", X_wid + byDencityCoeff(340) * scale, picTaken_mod.getHeight() + 2 * textH, textPaint);
                            }


                            // Date and time in the device locale, right-aligned in the first row.
                            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                            String sDate = dateFormat.format(new Date());
                            sDate += "   " + DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date());

                            finishing.drawText(sDate, temporarilyBMP.getWidth() - xx - textPaint.measureText(sDate), picTaken_mod.getHeight() + textH, textPaint);

                            // Orientation block in the second row: caption, then tilt and pitch
                            // icons and values placed at fixed scaled distances from the right
                            // margin.
                            String orientVertical = getString(R.string.orientation_caption);
                            textPaint.setColor(Color.WHITE);
                            finishing.drawText(orientVertical, temporarilyBMP.getWidth() - xx - textPaint.measureText(orientVertical) - byDencityCoeff(200) * scale, picTaken_mod.getHeight() + 2 * textH, textPaint);

                            Bitmap tiltIcon;
                            // The tilt icon follows the sign; within 0.9 degrees of level the even
                            // icon is used and the value turns green. Pitch below follows the same
                            // rule.
                            if (captureTiltAngle < 0) {
                                tiltIcon = BitmapFactory.decodeResource(getResources(), R.drawable.right_tilt_arrow);
                            } else {
                                tiltIcon = BitmapFactory.decodeResource(getResources(), R.drawable.left_tilt_arrow);
                            }

                            if (Math.abs(captureTiltAngle) < 0.9) {
                                tiltIcon = BitmapFactory.decodeResource(getResources(), R.drawable.even_icon);
                                textPaint.setColor(Color.GREEN);
                            }

                            Rect sourceRect2 = new Rect(0, 0, (int) ((tiltIcon.getWidth() - 1) * scale), (int) ((tiltIcon.getHeight() - 1) * scale));
                            sourceRect2.offset(temporarilyBMP.getWidth() - xx - (int) (byDencityCoeff(190) * scale), picTaken_mod.getHeight() + textH);
                            finishing.drawBitmap(tiltIcon, null, sourceRect2, null);


                            finishing.drawText(String.format("%1$.0f", Math.abs(captureTiltAngle)) + "°", temporarilyBMP.getWidth() - xx - byDencityCoeff(150) * scale, picTaken_mod.getHeight() + 2 * textH, textPaint);

                            // The colour is reset so that a green tilt value does not carry over
                            // into the pitch value.
                            textPaint.setColor(Color.WHITE);

                            Bitmap pitchIcon;
                            if (capturePitchAngle < 0) {
                                pitchIcon = BitmapFactory.decodeResource(getResources(), R.drawable.down_pitch_arrow);
                            } else {
                                pitchIcon = BitmapFactory.decodeResource(getResources(), R.drawable.up_pitch_arrow);
                            }


                            if (Math.abs(capturePitchAngle) < 0.9) {
                                pitchIcon = BitmapFactory.decodeResource(getResources(), R.drawable.even_icon);
                                textPaint.setColor(Color.GREEN);
                            }

                            Rect sourceRect3 = new Rect(0, 0, (int) ((pitchIcon.getWidth() - 1) * scale), (int) ((pitchIcon.getHeight() - 1) * scale));
                            sourceRect3.offset(temporarilyBMP.getWidth() - xx - (int) (byDencityCoeff(80) * scale), picTaken_mod.getHeight() + textH);
                            finishing.drawBitmap(pitchIcon, null, sourceRect3, null);

                            finishing.drawText(String.format("%1$.0f", Math.abs(capturePitchAngle)) + "°", temporarilyBMP.getWidth() - xx - byDencityCoeff(40) * scale, picTaken_mod.getHeight() + 2 * textH, textPaint);

                            // Angles kept for EXIF as whole degrees without sign, so -3.4 becomes
                            // "3".
                            tiltExifString = String.format("%1$.0f", Math.abs(captureTiltAngle));
                            pitchExifString = String.format("%1$.0f", Math.abs(capturePitchAngle));


                            // Third row only when the location setting is on. Without the
                            // fine-location permission the permission is requested and this shot
                            // gets no location row.
                            if (Global.global_pref_location_service_on) {

                                if (PermissionsManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {

                                    Location location = MyLocationManager.getInstance().getLocation();
                                    String senText = "n/a";
                                    if (location != null) {
                                        senText = location.getLatitude() + " / " + location.getLongitude();
                                    } else {
                                        // A null fix prints n/a and switches the GPS icon to off.
                                        onConnectionLost();
                                    }

                                    senText = "Location: " + senText;
                                    finishing.drawText(senText, xx, picTaken_mod.getHeight() + 3 * textH, textPaint);
                                } else {
                                    PermissionsManager.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                                }
                            }

                        } else {

                            temporarilyBMP = picTaken_mod;

                        }

                        // Auto-rotate: with the tilt between -45 and -135 degrees, getMatrix gives
                        // a 90-degree rotation for the whole output. A failure drops the bitmap
                        // and marks the shot as crashed.
                        if (Global.should_auto_rotate) {
                            if (floatingTiltAngle < -45 && floatingTiltAngle > -135) {

                                try {
                                    temporarilyBMP = Bitmap.createBitmap(temporarilyBMP, 0, 0, temporarilyBMP.getWidth(), temporarilyBMP.getHeight(), getMatrix(), true);

                                } catch (Exception e) {
                                    temporarilyBMP = null;
                                    crashed = true;
                                }
                            }
                        }


                        // A requesting app's Uri path becomes picFile so the media scan below has
                        // a path; otherwise a new timestamped file in the image folder is named.
                        if (mRequestingAppUri != null) {
                            picFile = new File(mRequestingAppUri.getPath());
                        } else {
                            picFile = getOutputImageFile(isDestinationFileJPG);
                        }

                        fileName = null;

                        // Without a file the save counts as failed; outside the universal build a
                        // tracker message is sent and a warning shows when storage is not mounted.
                        if (picFile == null) {


                            if (!UserStatus.universalVersion) {
                                sendAdMobMessage("ERROR CREATING FILE: ");
                                if (!isExternalStorageWritable()) {
                                    utils.snackBarLong(getString(R.string.ext_mem_not_writable_warning));
                                }
                            }

                            saveSuccess = 1;

                        } else {
                            fileName = picFile.getAbsolutePath();
                        }


                        // The EXIF data is filled even if the save is about to fail, because
                        // directExifDataString is built from it for the requesting app.
                        exifData.location = MyLocationManager.getInstance().getLocation();

                        exifData.appName = getString(R.string.app_name);
                        exifData.cameraName = theCameraBody.getCameraName();
                        exifData.fileName = fileName;
                        exifData.frame = frameExifText;

                        exifData.orient = Pair.create(tiltExifString, pitchExifString);

                        exifData.theFL = theFL;

                        directExifDataString = exifData.cameraName + "\nf = " + exifData.theFL + "mm\n" + WriteExifData.sFormatter.format(new Date(System.currentTimeMillis())) + "\n" + exifData.getExtraInfo();

                        if (saveSuccess == 0) {

                            OutputStream fos = null;
                            try {

                                // On Android 10+ the app's own image is inserted through MediaStore
                                // into Pictures/MagicViewFinder, named and typed as its format. A
                                // requesting app's image goes to its Uri below. picFile is still
                                // used later for the media scan.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mRequestingAppUri == null) {

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                                    String timeStamp = sdf.format(new Date());
                                    String imageFileName = "IMG_" + timeStamp;

                                    ContentResolver resolver = getContentResolver();
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName + (isDestinationFileJPG ? ".jpg" : ".png"));
                                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, isDestinationFileJPG ? "image/jpeg" : "image/png");
                                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "MagicViewFinder");

                                    // insert returns the content Uri that the stream is opened on;
                                    // it is also stored as the last image so the thumbnail button
                                    // can open it.
                                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                    exifData.uri = imageUri; // EXIF goes to the inserted still, not to picFile
                                    fos =  resolver.openOutputStream(imageUri);

                                    if (mRequestingAppUri == null) {
                                        Utils.setLastScannedImageUri(imageUri);
                                    }

                                } else {
                                    // Before Android 10, or for a requesting app, the bytes go to
                                    // picFile or to the requesting app's Uri.
                                    fos = (mRequestingAppUri == null) ? new FileOutputStream(picFile) : getContentResolver().openOutputStream(mRequestingAppUri);

                                    if (mRequestingAppUri == null) {
                                        Utils.setLastScannedImageUri(Uri.fromFile(picFile));
                                    }
                                }

                                // A requesting app always receives JPEG at quality 90; PNG output
                                // passes 100, a value PNG compression ignores because it is
                                // lossless.
                                if (isDestinationFileJPG || mRequestingAppUri != null) {
                                    temporarilyBMP.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                                } else {
                                    temporarilyBMP.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any write error marks the save as failed; outside the universal
                                // build a storage warning shows when external storage is not
                                // mounted.
                                saveSuccess = 1;
                                if (!UserStatus.universalVersion) {
                                    sendAdMobMessage("ERROR WRITING FILE: ");
                                    if (!isExternalStorageWritable()) {
                                        utils.snackBarLong(getString(R.string.ext_mem_not_writable_warning));
                                    }
                                }
                            } finally {
                                // A flush or close failure also counts as a failed save, since the
                                // data may not have reached storage.
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (!UserStatus.universalVersion) {
                                            sendAdMobMessage("ERROR FLUSHING/SYNCING/CLOSING FILE: ");
                                        }
                                        saveSuccess = 1;
                                    }
                                }
                            }



                        }


                        // After a successful write the file path is scanned. The scan callback
                        // writes EXIF for JPEG output and animates the thumbnail in.
                        if (saveSuccess == 0) {
                            try {
                                MediaScannerConnection.scanFile(
                                        grandContext,
                                        new String[]{picFile.getAbsolutePath()},
                                        null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, final Uri uri) {

                                                String notice = getString(R.string.toInternalMemory);

                                                if (extMemory) {
                                                    notice = getString(R.string.toGallery);
                                                }


                                                saveCount++;


                                                // EXIF is written only for JPEG output, from the
                                                // scan callback, after the file has been written and
                                                // scanned.
                                                if (!Global.use_png_format) { // if file format == .jpg
                                                    exifWriteExecutor = new ExifWriteExecutor();
                                                    exifWriteExecutor.execute(new WriteExifData(exifData));
                                                }


                                                if (!UserStatus.universalVersion) {
                                                    sendAdMobMessage("FILE OK: ");
                                                }

                                                try {
                                                    if (lastSavedImageButton != null) {

                                                        lastSavedImageButton.post(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                lastSavedImageButton.setImageBitmap(smallBitmap);
                                                                lastSavedImageButton.setVisibility(View.INVISIBLE);

                                                                // The fly-in offset k is half the preview width,
                                                                // kept at or below 600: a 1600-pixel preview gives
                                                                // 800, clipped to 600; under 100 it also becomes
                                                                // 600, and after an error it is 200.
                                                                int k = 600;
                                                                try {
                                                                    k = preview.getActualPreviewWidth() / 2;
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    k = 200;
                                                                }

                                                                if (k < 100) k = 600;
                                                                if (k > 600) k = 600;

                                                                // The thumbnail moves in from (-k, -0.75k),
                                                                // shrinking from 10.4 times its size and fading in
                                                                // over one second; it is made visible only when the
                                                                // animation ends.
                                                                AnimationSet set = new AnimationSet(grandContext, null);

                                                                AlphaAnimation a2 = new AlphaAnimation(0.0f, 1.0f);
                                                                set.addAnimation(a2);

                                                                TranslateAnimation translate = new TranslateAnimation(-k, 0, -k * 9 / 12, 0);
                                                                set.addAnimation(translate);

                                                                ScaleAnimation scale = new ScaleAnimation(10.4f, 1, 10.4f, 1);

                                                                set.addAnimation(scale);

                                                                RotateAnimation rotate = new RotateAnimation(0, 0);

                                                                set.addAnimation(rotate);

                                                                set.setDuration(1000);
                                                                set.setAnimationListener(new Animation.AnimationListener() {
                                                                    @Override
                                                                    public void onAnimationStart(Animation animation) {}

                                                                    @Override
                                                                    public void onAnimationEnd(Animation animation) {

                                                                        lastSavedImageButton.setVisibility(View.VISIBLE);

                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(Animation animation) {}
                                                                });
                                                                lastSavedImageButton.startAnimation(set);


                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    // Any failure while showing the thumbnail hides the
                                                    // button rather than leaving an old image on it.
                                                    e.printStackTrace();
                                                    if (lastSavedImageButton != null) {
                                                        lastSavedImageButton.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                lastSavedImageButton.setVisibility(View.INVISIBLE);
                                                            }
                                                        });
                                                    }
                                                }

                                            }
                                        });

                            } catch (Exception e) {
                                if (lastSavedImageButton != null) {

                                    lastSavedImageButton.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            lastSavedImageButton.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }

                        }


                    }


                    // Failure text: the not-saved message, with an out-of-memory note when a
                    // non-Exception Throwable stopped the image building.
                    String tstring = "";

                    if (insufficientMemory) {
                        tstring += getString(R.string.out_of_memory);
                    }


                    if (saveSuccess != 0 || insufficientMemory || crashed) {

                        utils.snackBarLong(getString(R.string.notSaved) + tstring);

                        if (lastSavedImageButton != null) {
                            lastSavedImageButton.post(new Runnable() {
                                @Override
                                public void run() {

                                    lastSavedImageButton.setVisibility(View.INVISIBLE);
                                }
                            });
                        }


                    }

                    // For an external request the progress group was already hidden before saving.
                    if (mRequestingAppUri == null) {
                        setInvis();
                    }

                    if (!mMaterialDesign.isEnabled()) {
                        captureButton.setActivated(true);
                        captureButton.setClickable(true);
                    } else {
                        fab.setActivated(true);
                        fab.setClickable(true);
                    }


                    // Restores the accent tint that pressCapture switched to the primary colour
                    // for the shot.
                    preview.post(new Runnable() {

                        @Override
                        public void run() {

                            FullscreenActivity.this.fab.setBackgroundTintList(ColorStateList.valueOf(grandContext.getResources().getColor(R.color.my_accent)));
                        }
                    });


                    // For an external request, the EXIF summary is returned as an extra and the
                    // activity closes after the save; a failed save returns RESULT_CANCELED.
                    // finish() takes the activity through onPause, onStop and onDestroy.
                    if (mRequestingAppUri != null) {

                        Intent returnIntent = new Intent();

                        returnIntent.putExtra(DIRECT_EXIF_KEY, directExifDataString);

                        FullscreenActivity.this.mActivity.setResult(saveSuccess != 0 || insufficientMemory || crashed
                                ? Activity.RESULT_CANCELED : Activity.RESULT_OK, returnIntent);

                        FullscreenActivity.this.mActivity.finish();
                    }
                }


            });

            try {
                // run() executes the processing synchronously on the thread that delivered
                // onPictureTaken; an OutOfMemoryError escaping from it shows a low-memory message.
                t.run();
            } catch (OutOfMemoryError e) {

                utils.snackBarLong("ERROR: low memory in your device");

            }
        }

    };





    /**
     * Returns the field itself, so changes made through it are what saveSetList writes in onStop.
     */
    public SettingsBundleList getSetModelList() {
        return mSettingsBundleList;
    }

    static void setVis() {
        progressGroup.setVisibility(View.VISIBLE);
    }

    static void setInvis() {
        progressGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * The null check covers calls made before onCreate has set the view; invalidate redraws it
     * with the new margins.
     */
    public static void setSpecialEffectsMargins(int margins, int topMargin) {
        if (mSpecialEffectsView == null) {
            return;
        }
        mSpecialEffectsView.setMargins(margins, topMargin);
        mSpecialEffectsView.invalidate();
    }




    /**
     * Builds the screen in a fixed order: context and window, preview, permissions, location,
     * helpers and camera body, billing, buttons and listeners, overlay, and finally the wheel
     * listener. Saved settings are not applied here; restoreSettings waits for
     * previewReady_Callback or the billing callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first because static helpers and Utils read grandContext.
        grandContext = this;
        mMaterialDesign = new MaterialDesign();
        // In material mode setWindowParameters calls setContentView, so it must run before any
        // findViewById.
        setWindowParameters();

        dpCoeff = Resources.getSystem().getDisplayMetrics().density;

        Intent intent = getIntent();
        String action = intent.getAction();
        mActivity = this;
        // Another app asking for a photo passes its EXTRA_OUTPUT Uri; without that extra
        // mRequestingAppUri stays null and the normal flow is used.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            mRequestingAppUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }

        // The universal build sets all premium flags with premiumType 3; previewReady_Callback and
        // onQueryFinished set them again later in case something reset them.
        UserStatus.universalVersion = new Which().getWhich();
        if (UserStatus.universalVersion) {
            UserStatus.PRO_STATUS = true;
            UserStatus.adsOff = true;
            UserStatus.premiumType = 3;
        }

        previewWithOverlaysView = (FrameLayout) findViewById(R.id.preview_with_overlays);
        previewWithOverlaysHostView = (FrameLayout) findViewById(R.id.preview_with_overlays_host);

        totalView = (RelativeLayout) findViewById(R.id.total_view);

        // Preview receives the image rotation at creation; getImageRotation combines camera 0's
        // orientation with the display rotation.
        preview = new Preview(this, totalView, getImageRotation());
        ((ViewGroup) findViewById(R.id.camera_preview)).addView(preview);

        permMan = new PermissionsManager(this);
        // Requests missing permissions and may set the critical-failure flag; the answers come to
        // onRequestPermissionsResult.
        checkPermissions();

        gpsIcon = (ImageView) findViewById(R.id.gps_icon);

        // The location manager is set up with the GPS icon off; updatePerSettings connects it when
        // the location setting is on.
        MyLocationManager.init(grandContext);
        MyLocationManager.getInstance().setUp();
        gpsIcon.setImageResource(R.drawable.gps_icon_off);

        // Both the instance and the static side of Utils are set up, since the code calls
        // utils.snackBarLong and Utils.snackBarLong alike.
        utils = new Utils(this, totalView);
        Utils.init(this, totalView);

        autoFocusConfirmationImage = (ImageView) findViewById(R.id.autoFocusConfirmationImage);
        autoFocusConfirmationImage.setVisibility(View.INVISIBLE);

        // The ad helper is created in a post, after the current message has finished.
        totalView.post(new Runnable() {
            public void run() {
                Application.adHelper = new AdHelper(grandContext, handAmaz);
            }
        });

        theCameraBody = new CameraBody();
        isVIP = theCameraBody.isVIPcountry(Locale.getDefault().getCountry(), getResources());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (!UserStatus.universalVersion) {
            // The billing manager's result arrives in onIabInitCompletedOK or
            // onIabInitCompletedwithERROR, which lead to restoreSettings.
            mInAppPurchaseManager = new InAppBillingManager(this, getString(R.string.key_part1) + getString(R.string.key_part2) + getString(R.string.key_part3) + getString(R.string.key_part4));
        } else {
            UserStatus.adsOff = true;
            UserStatus.PRO_STATUS = true;

            // The universal build has no billing status to wait for, so the DOF button is wired
            // now; other builds wire it in inflateIabStatus.
            initDOF_and_settings_Button(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dofLaunch();
                }
            });
        }

        globalDialog = null;

        progressGroup = findViewById(R.id.progress_group);
        lastSavedImageButton = (ImageButton) findViewById(R.id.last_captured_image);
        // The thumbnail stays hidden until a shot has been saved. A tap opens the last recorded
        // image Uri in a viewer, or shows a hint when none is recorded.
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

        // This only shows the button; updatePerSettings below shows or hides it again from the
        // preference.
        if (Global.global_pref_change_camera_icon_onscreen) {
            if (changeCamerasButton != null) {
                changeCamerasButton.setVisibility(View.VISIBLE);
            }
        }

        bigCentralDisplay = (TextView) findViewById(R.id.bigCentralDisplay);
        bigCentralDisplayBooster = (TextView) findViewById(R.id.bigCentralDisplayBooster);
        bigCentralDisplayAnamorph = (TextView) findViewById(R.id.bigCentralDisplayAnamorph);

        // Delivers tilt data to OnSensorChanged; it is resumed and paused in onResume and onPause.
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

        // Copies the settings screen's preferences into Global; it uses mCaldeRix and gpsIcon,
        // both assigned above.
        updatePerSettings();

        // Without mounted external storage a warning dialog shows, and getBaseFolder later picks
        // the app's internal files directory.
        if (!isExternalStorageWritable()) {
            putDialog(getString(R.string.memWarnHeader), R.string.memWarnBody);
            extMemory = false;
        } else {
            extMemory = true;
        }

        // The host view gets a right padding of 177 and the overlay view side padding of 0; the
        // control panel or wheel parent gets a width of 177.
        setPreviewWithOverlaysPadding(426, 240, 177, 100, 0);

        SharedPreferences restorePrefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
        // AF state is read here so the AF button and the hint in onResume can use it before
        // settings are restored.
        AFEnabled = restorePrefs.getBoolean("AF_ENABLED", true);

        // Tapping the frame-guide group opens the combined effects and guide menu and replaces the
        // icon with the regular one; the tap is saved as TAPPED_FRAME_GUIDE.
        findViewById(R.id.frame_guide_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFrameGuideSelectWindow();
                ImageView frameSelectionIcon = findViewById(R.id.frame_guide_aspect_ratio_icon);
                frameSelectionIcon.setImageResource(R.drawable.aspect_ratio_icon);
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

        // A short tap toggles the LUT and blinks its name after 100 ms; a long press blinks the
        // name and opens the LUT list after 400 ms.
        findViewById(R.id.lut_mode_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLUTicon();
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

                findViewById(R.id.lut_mode_button).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLUTSelectWindow();
                    }
                }, 400);
                return true;
            }
        });

        // Most update paths below end in mOverlay.update, so they rely on this overlay being set.
        mOverlay = new Overlay(grandContext, previewWithOverlaysView);

        final ImageButton expoLockButton = (ImageButton) findViewById(R.id.expoLockButton);
        // Starts unlocked; expoLockDisable returns early while the preview has no camera yet, and
        // previewReady_Callback repeats it without a message.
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
        // Turning AF on needs continuous-video focus support; otherwise a message shows and the
        // state stays off.
        AFButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AFEnabled) {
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
                checkPermissions();
                if (!global_critical_permissions_failure) {
                    pressCapture();
                } else {
                    Utils.snackBarLong(getString(R.string.turn_all_permissions));
                }
            }
        });

        ImageView logoMenuButton = (ImageView) findViewById(R.id.logo);
        logoMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMainMenu();

            }
        });

        // Opens the settings-set manager only when its preference is on and the sets file can be
        // placed. Returning false leaves the long press unconsumed, so the view may also perform
        // its click on release.
        logoMenuButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (Global.global_pref_package_manager_longclick_on) {

                    if (getSupportFile(SET_FILE_TYPE) != null) {
                        showPackageManagerWindow();
                    } else {
                        Utils.snackBarLong(getResources().getString(R.string.memory_error));
                    }

                }

                return false;
            }
        });

        viewAngle = (TextView) findViewById(R.id.viewAngle);

        anamorphicIndex = (TextView) findViewById(R.id.anamorphIndex);
        // The anamorphic label stays hidden until a factor other than 1 is chosen.
        anamorphicIndex.setVisibility(View.INVISIBLE);

        aspectRatioIndex = (TextView) findViewById(R.id.aspectRatioIndex);
        aspectRatioIndex.setVisibility(View.VISIBLE);

        if (mMaterialDesign.isEnabled()) {
            // Moving the wheel updates the focal length passively with a forced 16:9 overlay and
            // shows the big display; releasing commits the value with the camera's own aspect
            // ratio, counts a frame and starts the hide delay.
            mCaldeRix.setOnScaleMovedListener(new CaldeRix.OnScaleMovedListener() {
                @Override
                public void onScaleMoved(CaldeRix scale, float fraction) {
                    updateFLPassive_2(scale.getCurrFocusDistance());
                    showBigCentralDisplay();
                }

                @Override
                public void onScaleFinishedMove(CaldeRix scale) {
                    updateFL_2(scale.getCurrFocusDistance());

                    frameCount++;

                    hideBigCentralDisplayDelayed();

                    longClickIsPossible = true;

                    // Tracker events are sent only outside the universal build and once the ad
                    // helper exists.
                    if (!UserStatus.universalVersion && Application.adHelper != null) {
                        Application.adHelper.sendTrackerInfo(getResources().getString(R.string.app_short_name) + ": Wheel");
                    }
                }

                @Override
                public void onScaleStartedMove(CaldeRix scale) {
                    updateFLPassive_2(scale.getCurrFocusDistance());
                    showBigCentralDisplay();

                    // A drag on the wheel must not count as a long click.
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
     * Applies saved state once the preview exists: set and LUT lists, camera id, launch counters,
     * special effect, camera, booster, frame guide, LUT, zoom, anamorphic index, horizontal angle,
     * DOF units, wide adapter, sticky wheel values and guide brightness. Calls after the first one
     * do nothing.
     */
    private void restoreSettings() {
        // Without a preview the flag stays false, so a later caller can still run the restore.
        if (preview == null) {
            return;
        }
        if (settingsRestoredWithPreview) {
            return;
        }
        settingsRestoredWithPreview = true;

        // Lists load before the preferences; both loaders skip work while critical permissions are
        // missing.
        loadSetList();
        loadLUTList();

        SharedPreferences restorePrefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);

        Global.globalCurrentCameraId = restorePrefs.getInt("currentCameraId", 0);

        launches = restorePrefs.getInt("launches", 0);
        // The incremented count is saved in onStop. On the first launch the intro shows unless
        // another app asked for a photo; utils.checkAllDialogs forces every one-time dialog.
        launches++;
        if (mRequestingAppUri == null && (launches == 1 || utils.checkAllDialogs)) {
            showIntro();
        }

        selfPromoLaunchCount = restorePrefs.getInt("new_rsb_promo", 0);
        selfPromoLaunchCount++;

        neverClickedYellowTriange = restorePrefs.getBoolean("NEVER_CLICKED", true);

        hasTappedNewFrameGuide = restorePrefs.getBoolean("TAPPED_FRAME_GUIDE", false);
        // The first launch counts as already tapped, so the frame-guide icon shows the regular
        // image from the start.
        if (launches == 1) {
            hasTappedNewFrameGuide = true;
        }
        if (hasTappedNewFrameGuide) {
            ImageView frameSelectionIcon = findViewById(R.id.frame_guide_aspect_ratio_icon);
            frameSelectionIcon.setImageResource(R.drawable.aspect_ratio_icon);
        }

        dofWasOpened = restorePrefs.getBoolean("DOF_WAS_OPENED", false);
        theFL = restorePrefs.getInt("focusLength", 35);

        // The special effect is restored on both the view and the camera body; any failure is
        // ignored.
        try {
            int savedSpecEffectMode = restorePrefs.getInt("specEffectMode", 0);
            mSpecialEffectsView.setMode(savedSpecEffectMode);
            theCameraBody.setFrameSpecialEffectID(savedSpecEffectMode);
        } catch (Exception e) {
            // nothing
        }

        // Camera, booster and booster factor are restored together; any failure falls back to
        // camera 0, booster 0 and factor 1.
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
            // The default frame guide is 0 for the country codes ID and IN and 1 elsewhere; a
            // stored frameID overrides both.
            String localCountry = Locale.getDefault().getCountry();
            int savedOverlay = 0;
            if (!localCountry.equals("ID") && !localCountry.equals("IN")) {
                savedOverlay = restorePrefs.getInt("frameID", 1);
            } else {
                savedOverlay = restorePrefs.getInt("frameID", 0);
            }
            setFrameGuideOverlay(savedOverlay);
        } catch (Exception e) {
            setFrameGuideOverlay(0);
        }

        // A failure restoring the LUT leaves it off with id 1 remembered.
        try {
            initLUTMode();
        } catch (Exception e) {
            disableLUT();

            LUTManager.setCurrentLUTid(1);
        }

        // A zoom of -1 means never saved and leaves the camera zoom unchanged.
        if (preview != null && preview.getIsZoomSupported()) {
            int savedZoomFactor = restorePrefs.getInt("zoomFactor", -1);
            if (savedZoomFactor != -1) {
                preview.setZoom_factor(savedZoomFactor);
                preview.updateCameraZoom();
            }
        }

        if (theCameraBody != null) {
            int savedAnamorphicIndex = restorePrefs.getInt("anamorphicIndex", 0);
            setNewAnamorphicIndex(savedAnamorphicIndex);

            // The add-on adapter squeeze factor comes from its own preference through PrefsHelper
            // and is used by shrinkMoonDog and createMoonDogAwareImage.
            theCameraBody.addOnOpticalAdapterAnamorphicIndex = new PrefsHelper(restorePrefs).getAddOnAnamorphicAdapterIndex();
        }

        // Calibration hint on the second and the sixth launch.
        if (launches == 2 || launches == 6 || utils.checkAllDialogs) {
            putDialogWith2Images(getString(R.string.MaybeCalibrationHeader), getString(R.string.MaybeCalibrationText1), null, R.drawable.calib_menu_item, 0, false, null, false, null, false);
        }

        if (selfPromoLaunchCount == 4) {
            showRaySBPromoDialog();
        }

        Application.incrementLaunchesAfterRewVideosIntroduced();

        // The stored angle per camera is kept in radians and converted to degrees for setAngle; 0
        // means nothing stored, so the camera's default angle is used.
        float theHorAngle = new PrefsHelper(restorePrefs).getHorAngle(Global.globalCurrentCameraId);
        if (mOverlay != null) {
            if (theHorAngle != 0) {
                mOverlay.setAngle((float) Math.toDegrees(theHorAngle));
            } else {
                // Without a camera yet, a thread checks every 200 ms, up to 4999 times (about 1000
                // s) or until the activity is destroyed, and then applies the default angle
                // through wh, a handler made here on the UI thread.
                if (mOverlay.mCamera == null) {
                    final Handler wh = new Handler();
                    mOverlay.qNeedToGetDefaultAngle = true;
                    // poll until the overlay has a camera (or the activity is destroyed), then apply the default angle on the UI thread
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 1; i < 5000 && !isDestroyed(); ++i)
                                try {
                                    TimeUnit.MILLISECONDS.sleep(200);
                                    if (mOverlay.mCamera != null) {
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

        // DOF units: 1 is feet and 0 metres, as setFeetMetrics and setMetersMetrics store them;
        // -1, never saved, becomes feet.
        int dof_metrics = restorePrefs.getInt("dof_metrics", -1);
        if (dof_metrics == -1) {
            theCameraBody.dof_dialog_metrics = 1;
        } else {
            theCameraBody.dof_dialog_metrics = dof_metrics;
        }

        float savedWideLensAdapter = restorePrefs.getFloat("wideLensAdapter", 1f);
        theCameraBody.setWideAdapterLensFactor(savedWideLensAdapter);

        // Sticky wheel values: -1 means none were ever saved and leaves the wheel's own list; 0
        // empties it; otherwise each stored value is added back, skipping any that reads back as
        // -1.
        int stickyValuesNumber = restorePrefs.getInt("sticky_values_number", -1);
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

        // Replaces the brightness that updatePerSettings read from the settings screen with the
        // value onStop saved here.
        Global.keep_guides_bright = restorePrefs.getBoolean("frame_guide_bright", true);
        setFrameGuideColor();
    }




    /**
     * Result of reading a LUT file: the rebuilt LUT bitmap and the name taken from its TITLE line.
     */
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
        // The transaction begun here carries no operations; DialogFragment.show adds the fragment
        // through its own transaction.
        FragmentTransaction ft = fm.beginTransaction();
        CustomLUTManagerDialog dialogFragment = new CustomLUTManagerDialog();
        dialogFragment.setArguments(new Bundle());
        dialogFragment.show(fm, "lut manager");
        ft.commit();
    }

    /**
     * Imports a LUT from a Uri and appends it as prefix__TITLE__fileName, returning false when the
     * name is empty or parsing or validation fails. For example prefix user, TITLE Warm and a last
     * segment Download/warm.cube give user__Warm__warm.cube.
     */
    public boolean addNewCustomLUT(Uri uri, String prefix) {
        String newName = uri.getLastPathSegment();
        int lastSlashIndex = newName.lastIndexOf("/");
        // Only a segment containing a slash is trimmed to the part after the last slash and then
        // checked for emptiness.
        if (lastSlashIndex>-1){
            try {
                newName = newName.substring(lastSlashIndex + 1);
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
        if (result != null && result.bm != null) {
            appendCustomLUT(new CustomLUTObject(prefix + "__" + result.name + "__" + newName, result.bm));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends to the shared list that saveLUTList writes in onStop.
     */
    public void appendCustomLUT(CustomLUTObject lut) {
        LUTManager.getCustomLUTList().add(lut);
        Log.d(TAG, "customLUTS.size = " + LUTManager.getCustomLUTList().getCount());
    }

    // settings sets
    private void showPackageManagerWindow() {
        // The default locale is English while the picker is built and shown, then set back.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        SetPickerDialog setPickerDialog = new SetPickerDialog(FullscreenActivity.this, R.style.MyDialog);
        setPickerDialog.setCancelable(true);
        setPickerDialog.show();
        Locale.setDefault(locale);
    }

    /**
     * Writes the whole settings-set list with Java serialization to
     * <app_short_name>_settings_sets.ser in the image folder; a failure only logs and shows a
     * snackbar. loadSetList reads the same file, so the stored classes must stay
     * serialization-compatible.
     */
    private void saveSetList() {
        File file = getSupportFile(SET_FILE_TYPE);
        if (file == null) return;

        String name = file.getAbsolutePath();
        SettingsBundleList sets = mSettingsBundleList;
        try (FileOutputStream fileOutputStream = new FileOutputStream(name);
             ObjectOutputStream out = new ObjectOutputStream(fileOutputStream)) {
            out.writeObject(sets);
        } catch (Exception e) {
            Log.d(TAG, "IOException = " + e.getMessage());
            Utils.snackBarLong("IOException = " + e.getMessage());
        }
    }

    /**
     * Same as saveSetList for the custom LUT list, written to <app_short_name>_custom_luts.ser.
     */
    private void saveLUTList() {
        File file = getSupportFile(LUT_FILE_TYPE);
        if (file == null) return;

        String name = file.getAbsolutePath();
        CustomLUTList luts = LUTManager.getCustomLUTList();
        try (FileOutputStream fileOutputStream = new FileOutputStream(name);
             ObjectOutputStream out = new ObjectOutputStream(fileOutputStream)) {
            out.writeObject(luts);
        } catch (Exception e) {
            Log.d(TAG, "IOException = " + e.getMessage());
            Utils.snackBarLong("IOException = " + e.getMessage());
        }
    }

    /**
     * Reads the custom LUT list. The finally block always hands sets to LUTManager, so any read
     * error installs an empty list; when the file cannot be placed, LUTManager keeps its current
     * list.
     */
    private void loadLUTList() {
        if (global_critical_permissions_failure) return;

        CustomLUTList sets = new CustomLUTList();
        File file = getSupportFile(LUT_FILE_TYPE);
        if (file == null) return;
        String name = file.getAbsolutePath();

        try (FileInputStream fileInputStream = new FileInputStream(name);
             ObjectInputStream in = new ObjectInputStream(fileInputStream)) {
            sets = (CustomLUTList) in.readObject();
        } catch (IOException e) {
            Log.d(TAG, "IOException = " + e.getMessage());
            Utils.snackBarLong("IOException = " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            sets = new CustomLUTList();
        } finally {
            LUTManager.setCustomLUTList(sets);
        }
    }

    /**
     * Same as loadLUTList for settings sets: a missing or unreadable file leaves an empty list in
     * mSettingsBundleList.
     */
    private void loadSetList() {
        if (global_critical_permissions_failure) return;

        SettingsBundleList sets = new SettingsBundleList();
        File file = getSupportFile(SET_FILE_TYPE);
        if (file == null) return;
        String name = file.getAbsolutePath();

        try (FileInputStream fileInputStream = new FileInputStream(name);
             ObjectInputStream in = new ObjectInputStream(fileInputStream)) {
            sets = (SettingsBundleList) in.readObject();
        } catch (IOException e) {
            Log.d(TAG, "IOException = " + e.getMessage());
            Utils.snackBarLong("IOException = " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            sets = new SettingsBundleList();
        } finally {
            mSettingsBundleList = sets;
        }
    }

    /**
     * Applies a saved set. The position is 1-based, so 1 is the first set, unlike the 0-based
     * index of deleteSettingsBundle; an empty list does nothing and an out-of-range position
     * throws.
     */
    public void activateSettingsBundle(int positionSettingsBundle) {
        SettingsBundleList s = mSettingsBundleList;
        if (s==null) return;
        if (s.getList()==null) {
            throw new IllegalArgumentException(TAG + "mSettingsBundleList.mSettingsBundleList is null");
        } else if (s.getList().size()==0) {
            return;
        }
        if (positionSettingsBundle<1 || positionSettingsBundle>s.getList().size()){
            throw new IllegalArgumentException(TAG + " positionSettingsBundle = " + positionSettingsBundle);
        }
        SettingsBundle settingsBundle = s.getList().get(positionSettingsBundle-1);

        // The camera body is replaced by a new CameraBody built from the bundle's body.
        CameraBody someCameraBody = new CameraBody(settingsBundle.getTheCameraBody());
        theCameraBody = someCameraBody;

        // Camera and booster go through their setters so names, sensor size and coefficient are
        // taken from the current resource arrays.
        setNewCamera(someCameraBody.cameraID);
        setNewBooster(someCameraBody.boosterID);

        mOverlay.setBoosterCoeff(theCameraBody.boosterCoeff);
        setNewAnamorphicIndex(someCameraBody.getAnamorphicID());
        // set frameguides aspect ratio
        int id = someCameraBody.getFrameGuideAspectRatioID();
        // The guide id is applied only when it lies inside the current items array; a coefficient
        // of -1 means no guides.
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
        // The LUT id is set first, then switched on or off as the set recorded.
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
        setFlashModeByID(settingsBundle.getFlashModeID());

        // scale
        List<Float> list = settingsBundle.getStickyValues();
        // The set's sticky values replace the wheel's list; -1 entries are skipped, as in
        // restoreSettings.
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

    /**
     * Snapshot of the current state as a set with id 1 and the name "<current settings>", for the
     * set picker.
     */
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

    /**
     * Takes a 0-based index and throws when it is outside the list.
     */
    public void deleteSettingsBundle(int selected_position) {
        if (selected_position<0 || selected_position>=mSettingsBundleList.getCount()) {
            throw new IllegalArgumentException(TAG + " deleteSettingsBundle : selected_position = " + selected_position);
        }
        mSettingsBundleList.remove(selected_position);
    }

    /**
     * Returns the file for a mode inside the image folder, creating the folder when needed; null
     * when the folder cannot be created or the mode is unknown. LUT and set files have fixed
     * names, while a log file gets log_ plus a second-resolution timestamp.
     */
    public File getSupportFile(String mode) {
        File path = getImageFolder();
        if (!path.exists()) {
            if (!path.mkdirs()) {
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }

        // timestamp for the log file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File result = null;
        switch (mode) {
            case LUT_FILE_TYPE:
                result = new File(path.getPath() + File.separator + getResources().getString(R.string.app_short_name) + "_custom_luts.ser");
                break;
            case SET_FILE_TYPE:
                result = new File(path.getPath() + File.separator + getResources().getString(R.string.app_short_name) + "_settings_sets.ser");
                break;
            case LOG_FILE_TYPE:
                result = new File(path.getPath() + File.separator + "log_" + timeStamp + ".txt");
                break;
        }
        return result;
    }

    // main callbacks
    public void cameraReady_Callback() {
        // Runs when the camera is open: applies this camera's stored angle or its default, stores
        // the resulting angle back, and refreshes the focal-length label and overlay from the
        // wheel.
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

    /**
     * Runs when the preview is live: premium flags for the universal build, the one-time restore,
     * UI refresh, flash and white balance from the preferences, exposure lock cleared without a
     * message, and setSafe(true) to allow capture.
     */
    public void previewReady_Callback() {
        if(UserStatus.universalVersion) {
            UserStatus.PRO_STATUS = true;
            UserStatus.adsOff = true;
            UserStatus.premiumType = 3;
        }
        // Flash and white balance are restored after this because they need the camera's mode
        // lists.
        restoreSettings();
        updateUIParameters();


        initFlash();
        initWBMode();

        expoLockDisable(false);
        preview.setSafe(true);
    }

    /**
     * Switches to the next camera by building a new Preview view. The current camera's angle is
     * saved first, keyed by the old id.
     */
    private void doChangeCamera() {
        // save mOverlay angle for the current camera
        PrefsHelper ph = new PrefsHelper(getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE));
        ph.saveHorAngle(Global.globalCurrentCameraId, (float) mOverlay.indeviceHorViewAngle);
        Preview.advanceToNextCameraId();

        // onStop is called directly so the lists and preferences are written before the old
        // preview is destroyed.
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
        // The LUT is turned off for the new camera, and the new preview continues with the
        // advanced camera id.
        disableLUT();
        preview.continueWithNextCamera();

        updateFLPassive_2(mCaldeRix.getCurrFocusDistance());
        updateFL_2(mCaldeRix.getCurrFocusDistance());
    }

    // permissions management
    private void checkPermissions() {
        // Requests whatever is missing and sets global_critical_permissions_failure; this method
        // never clears the flag.
        boolean camera_permission_granted = PermissionsManager.checkPermission(Manifest.permission.CAMERA);
        if (!camera_permission_granted) PermissionsManager.requestPermission(Manifest.permission.CAMERA);
        boolean read_permission_granted = PermissionsManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean write_permission_granted = PermissionsManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Read and write storage are requested together through WRITE_EXTERNAL_STORAGE.
        if (!read_permission_granted || !write_permission_granted) PermissionsManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean internet_permission_granted = true;
        // Internet permission matters only for non-PRO users.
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
    /**
     * Shows queued warnings in one dialog; with none queued it only clears the fragment state.
     */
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

    /**
     * Ignores requestCode and re-checks every permission, so one handler serves all requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean write_permission_granted = PermissionsManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean read_permission_granted = PermissionsManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean internet_permission_granted = PermissionsManager.checkPermission(Manifest.permission.INTERNET);
        boolean camera_permission_granted = PermissionsManager.checkPermission(Manifest.permission.CAMERA);
        // When everything needed is granted (internet not needed for PRO) the failure flag is
        // cleared; otherwise each missing permission adds its rationale to one warning dialog.
        if (camera_permission_granted && read_permission_granted && write_permission_granted && (internet_permission_granted || UserStatus.PRO_STATUS)) {
            activateAppAfterCriticalFailure();
        } else if (grantResults.length > 0) { // an empty answer is a cancelled request, not a refusal
            initWarningFragment();
            if (!camera_permission_granted) sendCameraPermissionWarning();
            if (!read_permission_granted || !write_permission_granted) sendStoragePermissionWarning();
            if (!internet_permission_granted && !UserStatus.PRO_STATUS) sendInternetPermissionWarning();
            showWarningFragment();
        }
    }

    public void activateAppAfterCriticalFailure() {
        // critical failure
        global_critical_permissions_failure = false;
    }

    /**
     * Called by CaldeRix when its layout is ready: places the fab and refreshes the view angle and
     * the focal length.
     */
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
        // Landscape orientation is requested before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (mMaterialDesign.isEnabled()) setContentView(R.layout.layout_2_0);
    }

    /**
     * Fullscreen and keep-screen-on, and from API 14 hidden navigation and status bars plus a
     * hidden action bar. onResume calls it again because the system can bring the bars back.
     */
    private void hideAllSystemUi() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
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
        // The sticky immersive flag lets bars that the user swiped in hide again by themselves.
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * Cancels a pending hide, shows the focal length, and shows the booster and anamorphic lines
     * only when their factor is not 1; the fab is hidden while the wheel moves.
     */
    private void showBigCentralDisplay() {
        handler2.removeCallbacks(hideBigCentralDisplay);
        bigCentralDisplay.setVisibility(View.VISIBLE);
        if (mOverlay.getBoosterCoeff()!=1.0) bigCentralDisplayBooster.setVisibility(View.VISIBLE);
        if (theCameraBody.getAnamorphicCoeff()!=1.0f) bigCentralDisplayAnamorph.setVisibility(View.VISIBLE);
        fab.setVisibility(View.INVISIBLE);
    }












    /**
     * Billing and promo section
     */











    @Override
    public void onBackPressed(){
        // Two presses within 2000 ms close the activity: a press at 0 ms shows the hint, a second
        // at 1500 ms finishes, one at 2500 ms shows the hint again.
        if (backPressed_timestamp + 2000 > System.currentTimeMillis()){
            finish();
        } else
            utils.snackBarLong(getString(R.string.press_back_text));

        backPressed_timestamp = System.currentTimeMillis();
    }


    /**
     * Writes everything restoreSettings reads: set and LUT files, then MY_PREFS keys for camera,
     * focal length, booster, frame, effect, anamorphic, DOF units, wide adapter, flash, white
     * balance, LUT, counters, flags, zoom, sticky values and AF. commit writes synchronously
     * before super.onStop.
     */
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
        // The LUT id is stored with its sign as the on/off flag: 5 when LUT 5 is active, -5 when
        // it is off; initLUTMode decodes it.
        if (LUTManager.isLUTActive()){
            editor.putInt("lutID", LUTManager.getCurrentLUTid());
        } else {
            editor.putInt("lutID", -LUTManager.getCurrentLUTid());
        }
        editor.putFloat("currBooster", (float) mOverlay.getBoosterCoeff());

        editor.putInt("launches", launches);
        editor.putInt("launchesWithNewAF", launchesWithNewAF);
        editor.putInt("new_rsb_promo", selfPromoLaunchCount);
        editor.putInt("may2016Promo", promoMay2016LaunchCount);
        // Reads the preview, so onStop needs a preview, including when doChangeCamera calls it
        // directly.
        editor.putInt("zoomFactor", preview.getZoom_factor());

        editor.putBoolean("NEVER_CLICKED", neverClickedYellowTriange);
        editor.putBoolean("DOF_WAS_OPENED", dofWasOpened);
        editor.putBoolean("TAPPED_FRAME_GUIDE", hasTappedNewFrameGuide);
        editor.putBoolean("frame_guide_bright", Global.keep_guides_bright);


        // Sticky values are stored as a count plus sticky_value_0, sticky_value_1 and so on;
        // restoreSettings reads them back in the same order.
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
        try {
            super.onStop();
        } catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Releases the ad helper and billing manager, each in its own guard so one failure does not
     * stop the other, then the animations and the location connection.
     */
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

        MyLocationManager.getInstance().disconnect();

        try {
            super.onDestroy();
        } catch (Exception e){
            e.printStackTrace();
        }

    }




    /**
     * Resumes the preview unless the DOF dialog holds it, resumes ads and sensors, counts resumes
     * for the AF hint, shows the angle labels, hides the system bars and places the fab.
     */
    @Override
    protected void onResume(){

        try {
            // While the DOF dialog is open it pauses and resumes the preview itself, so it is
            // skipped here.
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
        // The counter is read from the preferences each time and saved in onStop: a stored 0
        // becomes 1 and shows the hint, a stored 5 becomes 6 and shows none.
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

        // The bars are hidden again and the fab re-placed, since both may have changed while
        // paused.
        hideAllSystemUi();

        setupFab();

        super.onResume();
    }



    /**
     * super.onPause runs first; the preview is paused only when the DOF dialog is not holding it,
     * then the sensors stop and the tilt label is hidden.
     */
    @Override
    protected void onPause(){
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
        synchronized(semaphoreSafePreviewResume){
            safePreviewResume = newBoolVal;
        }
    }
    private boolean getSafePreviewResume(){
        synchronized(semaphoreSafePreviewResume){
            return safePreviewResume;
        }
    }




    /**
     * Places the confirmation image at the preview's last touch point and shows it;
     * hideAutoFocusConfirm hides it.
     */
    public void showAutoFocusConfirm(){
        positionAutoFocusConfirm(preview.getmLastTouchX(), preview.getmLastTouchY());
        autoFocusConfirmationImage.setVisibility(View.VISIBLE);
    }

    /**
     * Centers the confirmation image on the touch point, offset by the margin of the scaled preview
     */
    public void positionAutoFocusConfirm(float x, float y){

        // Example: a 1600-pixel-wide preview container at visiblePreviewScale 0.8 has a 160-pixel
        // side margin; a touch at x 400 with a 100-pixel image gives left = 160 + 400 - 50 = 510.
        ViewGroup cameraPreview = (ViewGroup) findViewById(R.id.camera_preview);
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
     * AF counts as available only when the preview lists the continuous-video focus mode; any
     * error or missing list gives false.
     */
    private boolean AFAvailable(){
        List<String> focusValues = null;
        try {
            if (preview != null) {
                focusValues = preview.getSupported_focus_values();
            }
        } catch (Exception e){}

        if (focusValues == null) return false;

        return focusValues.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    /**
     * Marks the button, then switches the preview; exceptions are swallowed, and the message shows
     * only when showMessage is true.
     */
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

    /**
     * Mirror of AFEnable for turning AF off.
     */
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

    /**
     * Clears the flag even without a camera; the icon and message change only when the camera
     * supports auto-exposure lock. previewReady_Callback passes false to stay silent.
     */
    public void expoLockDisable(boolean showMessage){
        if (preview == null) return;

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

    /**
     * The flag is set only when the lock is supported, so an unsupported camera leaves the button
     * in its off state.
     */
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


    /**
     * Starts a shot when the preview reports itself safe and has a camera: shows progress, stores
     * the angles, starts the blackout animation, calls takePicture with mPictureWithThreads and
     * marks the preview unsafe until the callback sets it safe again.
     */
    private void pressCapture(){

        // On the first launch a non-PRO user without an existing image folder counts as a fresh
        // install; magicFolderExists comes from inflateIabStatus.
        if (launches == 1){
            if (!magicFolderExists && !UserStatus.PRO_STATUS) {
                freshProgram = true;
            }
        }

        // On a first launch that is not fresh, for a non-PRO, non-VIP user, the counter jumps to
        // 19, the value onStop then saves.
        if (launches == 1 && !freshProgram && !UserStatus.PRO_STATUS && !isVIP){

            launches = 19;

        }


        setVis();

        // Angles are stored now so the saved caption shows the orientation at the shutter press.
        capturePitchAngle = floatingPitchAngle;
        captureTiltAngle = floatingTiltAngle;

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
                    // No shutter or raw callbacks are given; only the JPEG callback
                    // mPictureWithThreads runs.
                    preview.getCamera().takePicture(null, null, mPictureWithThreads);
                } catch (Exception e) {
                    e.printStackTrace();
                    utils.toasterShort(getString(R.string.take_picture_failed));
                }

                // Blocks a second press until onPictureTaken calls setSafe(true).
                preview.setSafe(false);

                if (!mMaterialDesign.isEnabled()) {
                    captureButton.setActivated(false);
                    captureButton.setClickable(false);
                }

            }
        }

    }

















    /**
     * Refreshes the three big text lines and cancels a pending hide. The booster text is formatted
     * under the English locale so its decimal separator is a dot, as in 1.5.
     */
    private void updateBigCentralDisplay(){
        handler2.removeCallbacks(hideBigCentralDisplay);

        bigCentralDisplay.setText(theFL + " " + getString(R.string.mm));

        Locale myLocale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        DecimalFormat df = new DecimalFormat("###.##");
        bigCentralDisplayBooster.setText(getString(R.string.x) + df.format(theCameraBody.boosterCoeff));
        Locale.setDefault(myLocale);

        bigCentralDisplayAnamorph.setText(getString(R.string.anamorphic_label) + theCameraBody.getAnamorphicCoeff()
                + "X");

    }

    /**
     * Shows the fab again at once and hides the big display after BIG_CENTRAL_DELAY, unless a new
     * wheel movement removes the pending hide first.
     */
    private void hideBigCentralDisplayDelayed (){

        fab.setVisibility(View.VISIBLE);

        handler2.postDelayed(hideBigCentralDisplay, BIG_CENTRAL_DELAY);
    }














    /**
     * Legacy slider mapping: value = (1 - input) / 2 × 192 + MIN_FL, truncated. Input -1 gives
     * 199, 0 gives 103 and 1 gives 7. The raw input is also written into wheelValue, and an error
     * there is only logged.
     */
    public int val2FocusLength (float input) {


        try {
            wheelValue.setText("" + input);
        } catch (Exception e){
            e.printStackTrace();
        }

        double value;
        value = ((input * -1.0) +1) / 2 * 192;

        value += MIN_FL;



        return (int)value;

    }

    /**
     * Size of the root view in pixels; both values are 0 before the first layout.
     */
    public Point getTotalViewSize(){
        return new Point(totalView.getWidth(), totalView.getHeight());
    }

    /**
     * Sets the right padding of the host view, equal side padding on the overlay view, and the
     * width of the legacy control panel or, in material mode, of the wheel parent, which is then
     * redrawn.
     */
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


    /**
     * Shows the booster label only when the factor is not 1, blinking it after 100 ms; its text is
     * the name at the body's booster id in the free or premium items array.
     */
    public void updateBooster (){

        final TextView btv = (TextView) findViewById(R.id.booster_text);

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

        // Committing update: the overlay uses the camera's aspect ratio with true, unlike the
        // passive variants, which force 16:9 with false.
        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true);
    }


    /**
     * Wheel version of updateFL: the wheel already gives millimetres, so the value is only
     * truncated, for example 49.8 becomes 49; the label used depends on material mode.
     */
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


        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, 16.0/9.0, false); //Force 16/9 for UI aspectRatio

        updateViewAngle();

    }


    /**
     * Wheel version of the passive update, run while the wheel moves; it always writes the
     * material layout's label.
     */
    public void updateFLPassive_2 (float in){

        theFL = (int)in;

        TextView focal_length_tv_display = (TextView)findViewById(R.id.text);
        focal_length_tv_display.setText(theFL + " " + getResources().getString(R.string.mm));

        updateBigCentralDisplay();


        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, 16.0/9.0, false); //Force 16/9 for UI aspectRatio

        updateViewAngle();
    }




    /**
     * Computes the horizontal view angle from sensor half width and effective focal length (focal
     * length × booster ÷ anamorphic factor), stores it in the camera body and shows it; nothing
     * happens while the preview has no camera.
     */
    public void updateViewAngle (){

        if (preview.getCamera() == null) return;

        DecimalFormat df = new DecimalFormat("#####");
        double va;
        // Example: half width 18 mm, 35 mm, booster 1, factor 1 gives 2 × atan(18/35) ≈ 54.4°,
        // shown as 54.
        va = Math.toDegrees(2 * (Math.atan(theCameraBody.sensorHalfWidth / (float) ((theFL * mOverlay.getBoosterCoeff()) / theCameraBody.getAnamorphicCoeff()))));

        theCameraBody.setViewAngle((float)va);

        viewAngle.setText(df.format(va) + "°");

    }







    /**
     * Opens the calibration guide with request code 2 and the current angle; onActivityResult
     * handles the answer.
     */
    public void showCalibrationGuide (){
        Intent intent2 = new Intent(FullscreenActivity.this.getApplicationContext(), CalibrationGuideActivity.class);
        intent2.putExtra("horAngle", mOverlay.getHorViewAngle());
        FullscreenActivity.this.startActivityForResult(intent2, 2);
    }

    /**
     * Request 2 is the calibration guide, 1 the settings screen, and any other code, including the
     * 1001 purchase request, goes to the billing helper.
     */
    @Override protected void onActivityResult (int requestCode, int resultCode, Intent activityResultdata){
        super.onActivityResult(requestCode, resultCode, activityResultdata);

        if (requestCode == 2 && resultCode == RESULT_OK){
            // CAL_AN carries the measured angle, default 1; it goes into the angle field of the
            // calibration dialog when that dialog is still registered in globalDialog.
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
            // Returning from settings re-reads the preferences into Global.
            updatePerSettings();

        } else { //Let's see if thes is a response to purchase
            // When the billing helper does not claim the result, the PRO status is queried again.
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







    /**
     * Popup menu at the top right. Rows map to tags through a parallel array, and each tag opens
     * its dialog or screen before the menu closes.
     */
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
        // Labels and tags are parallel arrays with the same index; the expanded pair adds a
        // packages entry and is used when the package-manager preference is on.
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

                // A row without a tag returns at once and leaves the menu open.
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
                    startActivityForResult(lanchIntent, 1);
                }

                if (tag.equals("calibration")) setCameraCalibWindow();

                // The universal build passes its own header and body, without the bottom text;
                // other builds use showAboutDialog.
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
        // Lists built-in LUTs, then custom ones. A choice turns the LUT on and blinks its group,
        // and the final row opens the custom LUT manager.
        final Locale savedLocale = Locale.getDefault();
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

        final List<String> menuItems = new ArrayList<>();
        String[] stringArray = getResources().getStringArray(R.array.lut_names);
        // Built-in names start at index 1, so row p stands for general LUT id p + 1; custom names
        // follow after the built-ins.
        for (int i = 1, e = stringArray.length; i < e; i++)
            menuItems.add(stringArray[i]);
        ArrayList<String> custom_names = LUTManager.getCustomLUTNames();
        if (custom_names.size() > 0) {
            for (String name: custom_names) menuItems.add(name);
        }

        // The selected row is the current id minus 1, matching that offset.
        MenuWithSelectedItemAdapter ad = new MenuWithSelectedItemAdapter(this, menuItems, LUTManager.getCurrentLUTid() - 1, LUTManager.isLUTActive(), true);
        lutSelectView.setAdapter(ad);

        lutSelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
                // The final row of the combined list opens the custom LUT manager instead of
                // selecting a LUT.
                if (position == menuItems.size() - 1) {
                    dialog.cancel();
                    showCustomLUTManagerWindow();
                    return;
                }

                int customId = 1 + position;

                /* Warn user if out of limit except builtins */
                if (!LUTManager.isBuiltInLUTId(customId)) {
                    // A custom id past the allowed number is refused with a message, whose text
                    // names a limit of 3, plus a premium hint for free users.
                    int transformedId = LUTManager.convertGeneralIDToCustomLUTId(customId);
                    if (transformedId >= 0 && LUTManager.outOfLimit(transformedId)) {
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
                        // Tracker text names the LUT by its short name and id; failures, such as
                        // an id outside the short-name array, are ignored.
                        Application.adHelper.sendTrackerInfo("LUTS:" + getResources().getString(R.string.app_short_name) + " -- " + getResources().getStringArray(R.array.lut_short_names)[customId] + " (" + Integer.toString(customId) + ")");
                    } catch (Exception ignored) {}
            }
        });

        dialog.show();
        Locale.setDefault(savedLocale);
    }

    /**
     * Converts a custom-list index into a general id before enabling it.
     */
    public void activateCustomLUT(int customId) {
        turnOnLUTandBlinkById(LUTManager.convertCustomLUTIDToGeneralId(customId));
    }

    /**
     * Enables the LUT and blinks the LUT group after 100 ms.
     */
    public void turnOnLUTandBlinkById(int generalId) {
        enableLUTById(generalId);

        /* show blinker */
        View view = findViewById(R.id.LUT_group);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyAnimations.startTrippleBlinkView(findViewById(R.id.LUT_group));
            }
        }, 100);
    }

    /**
     * Parses the file, validates the collected table, and writes it into a copy of the first
     * built-in LUT image; null when parsing or validation fails.
     */
    public BitmapAndName getLUTBitmapFromFile(Uri uri) {
        LUTArrayManager.init();

        ParseResponse pr = importCustomLUTtFromFile(uri);
        if (!pr.success) return null;
        if (!LUTArrayManager.validate()) return null;

        // The first built-in LUT resource gives the size; a second, mutable decode of it receives
        // the pixels built from the parsed table, so a custom LUT has the same size and layout as
        // the built-ins.
        Bitmap origBitmap = BitmapFactory.decodeResource(getResources(), LUTManager.mLut3D[0]);
        int width = origBitmap.getWidth(), height = origBitmap.getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap blankBitmap = BitmapFactory.decodeResource(getResources(), LUTManager.mLut3D[0], options);
        int[] framePixels = LUTArrayManager.getBitmap(origBitmap);
        blankBitmap.setPixels(framePixels, 0, width, 0, 0, width, height);

        return new BitmapAndName(pr.parsedName, blankBitmap);
    }

    /* Class used to return success status and luts name */
    class ParseResponse {
        /**
         * Result of importCustomLUTtFromFile: whether parsing succeeded and the name from the
         * TITLE line, empty when there was none.
         */
        boolean success = false;
        String parsedName = "";
        ParseResponse(String sname, boolean state) {
            parsedName = sname;
            success = state;
        }
    }

    /**
     * Parses a text LUT in the .cube style: # lines are comments, TITLE gives the name,
     * LUT_3D_SIZE the size, and other lines three floats added to LUTArrayManager in file order. A
     * progress dialog is posted to handler2 before reading and dismissed after.
     */
    public ParseResponse importCustomLUTtFromFile(Uri uri) {
        String parsedName = "";

        // A null Uri fails at once, before any dialog is posted.
        if (uri == null) return new ParseResponse(parsedName, false);

        float currentRGB[] = new float[3];
        boolean success = true;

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
            // An unreadable Uri ends the import with success false, after posting the dialog
            // dismissal.
            inputStream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        }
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
                // The loop stops as soon as success turns false, so a single colour row before
                // LUT_3D_SIZE ends the whole import.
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
                        // handler below turns into a failed import.
                        String sDimension = line.substring(line.indexOf(" ") + 1);
                        superDimension = Integer.parseInt(sDimension);
                        LUTArrayManager.setSuperDimension(superDimension);
                    }


                    else { /* normal flow read lut coeffs */
                        // Example row 0.5 0.25 1.0: the first space at 3 and the last at 8 give
                        // red 0.5, green 0.25 and blue 1.0. Lines without two separate spaces,
                        // such as empty lines, are skipped.
                        int first = line.indexOf(" ");
                        int last = line.lastIndexOf(" ");
                        if (first == -1 || last == 1 || first >= last) continue; /* incorrect line, skip it */
                        try {
                            float red = Float.parseFloat(line.substring(0, first));
                            float green = Float.parseFloat(line.substring(first + 1, last));
                            float blue = Float.parseFloat(line.substring(last + 1));
                            currentRGB[0] = red;
                            currentRGB[1] = green;
                            currentRGB[2] = blue;
                            if (superDimension == -1) success = false;
                            LUTArrayManager.add(currentRGB);
                        }
                        catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                success = false;
            }

            // A close failure also marks the import as failed.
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

    /**
     * Requires preview.isRSinitializedOK(); otherwise a message shows and nothing changes. A
     * non-negative id sets the name label from the short-name array, an id past that array leaves
     * the label, and a negative id shows "-".
     */
    private void setActiveLUT(int lutID) {
        if (!preview.isRSinitializedOK()) {
            utils.snackBarLong(getString(R.string.RS_not_initialized));
            return;
        }

        LUTManager.setCurrentLUTid(lutID);
        preview.setLUTid(lutID);
        /*setLUTname*/
        if (lutID > -1) {
            String[] stringArray = getResources().getStringArray(R.array.lut_short_names);
            if (lutID >= stringArray.length) return;
            ((TextView) findViewById(R.id.lut_name)).setText(
                stringArray[lutID]
            );
        }

        else ((TextView) findViewById(R.id.lut_name)).setText("-");
    }

    /**
     * Switches between enableLUT and disableLUT from LUTManager's active flag.
     */
    private void toggleLUTicon() {
        if (!LUTManager.isLUTActive()) {
            enableLUT();
        }

        else {
            disableLUT();
        }
    }

    /**
     * Marks the LUT active and sends a validated id to the preview, falling back to 1 for an
     * invalid one; a current id of 0 is stored as 1 first.
     */
    private void enableLUT() {
        LUTManager.setIsLUTActive(true);
        ((ImageButton) findViewById(R.id.lut_mode_button)).setImageResource(R.drawable.lut_enabled_icon);

        int current = LUTManager.getCurrentLUTid();
        if (current == 0) LUTManager.setCurrentLUTid(1);
        current = LUTManager.validateGeneralLUTId(current) ? current : 1;
        preview.setLUTid(current);
        try {
            ((TextView) findViewById(R.id.lut_name)).setText(getLUTshortName(current));
        } catch (Exception error) {}
    }

    /* input id presumably recalculated to general id */
    private String getLUTshortName(int id) {
        // Built-in ids index lut_short_names; any other id is looked up as a custom LUT name.
        if (LUTManager.isBuiltInLUTId(id))
            return getResources().getStringArray(R.array.lut_short_names)[id];
        return LUTManager.getCustomLUTNameByGeneralId(id);
    }

    /**
     * Stores the id first so enableLUT validates and applies it.
     */
    private void enableLUTById(int generalId) {
        LUTManager.setCurrentLUTid(generalId);
        enableLUT();
    }

    /**
     * Sends the negated id to the preview, the same sign convention onStop stores for an inactive
     * LUT, so the chosen LUT is remembered while it is off.
     */
    public void disableLUT() {
        LUTManager.setIsLUTActive(false);
        ((ImageButton) findViewById(R.id.lut_mode_button)).setImageResource(R.drawable.lut_disabled_icon);

        int current = LUTManager.getCurrentLUTid();
        current = LUTManager.validateGeneralLUTId(current) ? current : 1;
        preview.setLUTid(-current);
        ((TextView) findViewById(R.id.lut_name)).setText(R.string.no_lut);
    }

    /**
     * Two-column camera picker used in the universal build; a custom-sensor choice opens the
     * sensor size dialog with the chosen item.
     */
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

    /**
     * Dialog to enter a custom circle of confusion in millimetres; a valid value is saved in
     * metres and the DOF results are refreshed at once.
     */
    public void setCustomCoCWindow(final AppCompatDialog dofDialog) {
        final Locale savedLocale = Locale.getDefault();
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
        // The stored size is in metres and shown in millimetres: 0.000029 shows as 0.029.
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
                    asValue = 0.000029f;
                    isError = true;
                }

                // Accepted range is 0.00000029 to 0.001 m, about 0.0003 mm to 1 mm; a parse error
                // also prevents saving.
                if (asValue < .00000029f || asValue > 0.001) {
                    Utils.toasterShort(getString(R.string.chValue));
                    isError = true;
                }

                if (!isError) {
                    // Saving recalculates depth of field, redraws the focus wheel and refreshes
                    // the DOF dialog that opened this one.
                    new PrefsHelper(prefs).saveCustomCoCSize((float) asValue);
                    immediateCalculationAfterPointerMoved();
                    focDistScale.invalidate();
                    updateDOFdisplay(dofDialog);
                    dialog.cancel();
                }
            }
        });

        dialog.show();
        Locale.setDefault(savedLocale);
    }

    // cam select window
    public void setCameraSelectWindow() {

        // The universal build uses the two-column picker; other builds show this single list.
        if (UserStatus.universalVersion) {
            setCameraSelectWindow_DoubleTable();
            return;
        }

        final Locale savedLocale = Locale.getDefault();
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
        final List<String> menuItems = new ArrayList<String>();
        String[] stringArray = getResources().getStringArray(R.array.cameras);
        for (int i = 0, e = stringArray.length; i < e; i++)
            menuItems.add(stringArray[i]);
        // With ads off a custom-sensor row is added, labelled with the stored size in millimetres.
        // Its position equals the camera array length, which setNewCamera treats as the custom
        // camera.
        if (UserStatus.adsOff) {
            SharedPreferences prefs = this.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
            PrefsHelper prefsHelper = new PrefsHelper(prefs);
            DecimalFormat formatter = new DecimalFormat("#.#");
            String sensorSizeText = formatter.format(prefsHelper.getCustomSensorWidth() * 1000f) + " x " + formatter.format(prefsHelper.getCustomSensorHeight() * 1000f);
            menuItems.add(getString(R.string.custom_sensor) + " " + sensorSizeText);
        }

        MenuWithSelectedItemAdapter ad = new MenuWithSelectedItemAdapter(this, menuItems, theCameraBody.cameraID);
        listView.setAdapter(ad);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
                // The custom row opens the size dialog instead of selecting directly.
                if (UserStatus.adsOff && position == menuItems.size() - 1)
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
        Locale.setDefault(savedLocale);
    }










    public void setNewCamera(int camera_id) {

        // Exactly the array length means the custom sensor, rebuilt from the stored width and
        // height; any other out-of-range id falls back to camera 0.
        if (camera_id >= getResources().getStringArray(R.array.cameras).length ||
                camera_id < 0) {
            if (camera_id == getResources().getStringArray(R.array.cameras).length) {
                DecimalFormat df = new DecimalFormat("#.#");
                SharedPreferences prefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
                double w = (new PrefsHelper(prefs)).getCustomSensorWidth();
                double h = (new PrefsHelper(prefs)).getCustomSensorHeight();

                String hrepr = df.format(w * 1000.0) + " x " + df.format(1000.0 * h);
                setCurrentCustomCamera(w, h, camera_id, hrepr);
                return;
            }
            camera_id = 0;
        }
        theCameraBody.cameraID = camera_id;
        theCameraBody.name = getResources().getStringArray(R.array.cameras)[camera_id];
        theCameraBody.shortname = getResources().getStringArray(R.array.cameras_short_names)[camera_id];
        // The overlay aspect is fixed at 1.78 (16:9); the sensor's own ratio is stored separately.
        theCameraBody.setAspectRatio(1.78f);

        // Sensor widths are stored in metres; × 1000 ÷ 2 gives half the width in millimetres, so
        // 0.036 becomes 18.
        theCameraBody.sensorHalfWidth = (float) Double.parseDouble(getResources().getStringArray(R.array.sensors)[camera_id]) * 1000.0f / 2f; //setting sensor size

        // aspect ratio of the sensor, 0 if not given
        Double ratio = 0.;
        try {
            ratio = Double.parseDouble(getResources().getStringArray(R.array.ratio)[camera_id]);
        } catch (Exception e) {
        }

        theCameraBody.setSensorAspectRatio(ratio.floatValue());
        ((TextView) findViewById(R.id.cameraName)).setText(getResources().getStringArray(R.array.cameras_short_names)[camera_id]);
        updateViewAngle();
        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true);
    }







    /**
     * Lists the free or premium boosters; free users get an extra row that opens the premium
     * window.
     */
    public void setBoosterSelectWindow() {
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
        List<String> menuItems = new ArrayList<String>();
        String strItems[] = getResources().getStringArray(getBoostersItemsArrayID());

        for (int i = 0; i < strItems.length; i++) {
            menuItems.add(strItems[i]);
        }
        if (!UserStatus.PRO_STATUS) {
            menuItems.add(getString(R.string.get_other_boosters));
        }
        ListAdapter bitemsArrayAdapter =
                new MenuWithSelectedItemAdapter(this, menuItems, theCameraBody.getBoosterID());
        boosterSelectView.setAdapter(bitemsArrayAdapter);

        boosterSelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only positions inside the items array are boosters; a later position is the
                // upsell row.
                if (position < getResources().getStringArray(getBoostersItemsArrayID()).length) {
                    setNewBooster(position);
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
        Locale.setDefault(saved);
    }




    /**
     * Applies a booster id: name and coefficient from the current arrays, then overlay and angle.
     * An id past the coefficient array becomes 0.
     */
    public void setNewBooster(int booster_id) {
        if (theCameraBody == null) return;
        if (booster_id > getResources().getStringArray(getBoostersCoeffArrayID()).length - 1)
            booster_id = 0;
        theCameraBody.boosterID = booster_id;
        theCameraBody.boosterCoeff = (float) Double.parseDouble(getResources().getStringArray(getBoostersCoeffArrayID())[booster_id]);
        theCameraBody.boosterName = getResources().getStringArray(getBoostersItemsArrayID())[booster_id];
        try {
            mOverlay.setBoosterCoeff(theCameraBody.boosterCoeff);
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
     * The items and coefficients arrays must match in length and order, since the same id indexes
     * both; PRO switches both to the premium pair.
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


    /**
     * About dialog with the bottom text and no images.
     */
    public void showAboutDialog() {
        putAboutDialog(getString(R.string.aboutWHeader), getString(R.string.aboutWBody), getString(R.string.textBottom), 0, 0, false, null, false, null, false);
    }

    public void showOtherApps() {
        Intent intent = new Intent(getApplicationContext(), OtherApps.class);
        startActivity(intent);
    }


    /**
     * Info dialog whose clickable image opens the universal version's address.
     */
    private void showBuyUniversalDialog() {
        int icon_id = R.drawable.buy_universal_version;
        int icon_id2 = 0;
        putDialogWith2Images(getString(R.string.aboutUniversal), getString(R.string.pleaseBuyUniversal), null, icon_id, icon_id2, true, getString(R.string.universalURL), false, null, false);
    }


    /*
     *      Anamorphic module
     */


    public void setAnamorphicSelectWindow() {
        // Labels come from the items array and factors from a parallel array; the click test uses
        // the factors array to tell real rows from the upsell row.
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
        List<String> menuItems = new ArrayList<String>();
        String strItems[] = getResources().getStringArray(getAnamorphicItemsArrayID());

        for (int i = 0; i < strItems.length; i++) {
            menuItems.add(strItems[i]);
        }
        if (!UserStatus.PRO_STATUS) {
            menuItems.add(getString(R.string.get_other_anamorphics));
        }
        ListAdapter bitemsArrayAdapter =
                new MenuWithSelectedItemAdapter(this, menuItems, theCameraBody.getAnamorphicID());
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
        // Does nothing before the camera body exists; an id past the factors array becomes 0.
        if (theCameraBody == null) return;
        String[] aitems = getResources().getStringArray(getAnamorphicsArrayID());
        if (anamorphic_id > aitems.length - 1) {
            anamorphic_id = 0;
        }
        theCameraBody.setAnamorphicID(anamorphic_id);
        // The factor is parsed from the string array; 1 hides the label, any other value shows
        // something like 1.33X and blinks it after 100 ms.
        theCameraBody.setNewAnamorphicCoeff(Float.parseFloat(aitems[anamorphic_id]));
        if (theCameraBody.getAnamorphicCoeff() == 1) {
            try {
                anamorphicIndex.setVisibility(TextView.INVISIBLE);
            } catch (NullPointerException e) {
                Utils.snackBarLong("ERROR: low memory");
            }
        } else {
            anamorphicIndex.setText(theCameraBody.getAnamorphicCoeff() + "X");
            anamorphicIndex.setVisibility(TextView.VISIBLE);
            anamorphicIndex.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyAnimations.startTrippleBlinkView(anamorphicIndex);

                }
            }, 100);
        }
        try {
            // Overlay and view angle are recomputed with the new factor; errors are only logged.
            mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true); //calculate overlays
            updateViewAngle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (previewWithOverlaysView != null)
            previewWithOverlaysView.invalidate();
    }


    /**
     * Labels for the anamorphic menu; getAnamorphicsArrayID holds the matching factors.
     */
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
        // One list of two groups: special effects first, then frame guides, then for free users an
        // upsell row. The adapter marks the selected item in each group.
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
        List<String> menuItems = new ArrayList<String>();
        String strItems1[] = getResources().getStringArray(getSpecialEffectsArrayID());

        for (int i = 0; i < strItems1.length; i++) {
            menuItems.add(strItems1[i]);
        }
        // With L effects, rows 0 to L-1 are effects and the next rows guides: with L = 4, row 6
        // selects guide 2.
        int overlays_group_len = strItems1.length;


        String strItems2[] = getResources().getStringArray(getFrameGuideItemsArrayID());

        for (int i = 0; i < strItems2.length; i++) {
            menuItems.add(strItems2[i]);
        }

        if (!UserStatus.PRO_STATUS) {
            menuItems.add(getString(R.string.get_other_aspect_ratios));
        }
        ListAdapter bitemsArrayAdapter =
                new MenuWithSelectedItemAndTwoListsAdapter(this, menuItems, theCameraBody.getFrameSpecialEffectID(),
                        overlays_group_len, theCameraBody.getFrameGuideAspectRatioID());
        frameGuideSelectView.setAdapter(bitemsArrayAdapter);

        frameGuideSelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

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


    /**
     * Frame-guide picking goes through the combined effects and guide menu.
     */
    public void setFrameGuideSelectWindow() {
        showFrameGuideAndSpecialEffectsMenu();
    }


    /**
     * Labels, short names and coefficients of frame guides come from parallel arrays indexed by
     * the same guide id; PRO switches all three to the premium versions.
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
        // Stores the effect id on the body and the view, then refreshes overlay and angle.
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
        // Applies a guide id. Guide 0 always means none (-1) without reading the array; a parse
        // failure also gives -1; -1 turns the overlay's guides off.
        float validguide = -1;
        String[] aitems = getResources().getStringArray(getFrameGuideCoeffArrayID());
        if (aitems == null) return;
        if (theCameraBody == null) return;
        if (aspectRatioIndex == null) return;

        // An id past the array end becomes 1, not 0.
        if (frame_guide > aitems.length - 1) frame_guide = 1;
        // index 0 means no frame guide (-1)
        if (frame_guide > 0) try {
            validguide = Float.parseFloat(aitems[frame_guide]);
        } catch (Exception e) {
        }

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
        // Bright or dim corner images for the four guide segments, then an overlay refresh so the
        // guides redraw.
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
        // Diagnostic text with focal length, in-device angle, overlay sizes, booster and shifts.
        return "FL=" + theFL
                + " indevHorView=" + (Math.toDegrees(mOverlay.getInDeviceHorAngleRads()))
                + " indevHVATan=" + mOverlay.indeviceHalfHorizAngleTan +
                " indevFL:" +
                mOverlay.pixelWidth + " | " + mOverlay.pixelHeight + mOverlay.getIndeviceAspectRatio()
                +
                " boost: " + mOverlay.getBoosterCoeff()
                + " overlays: " + mOverlay.Hshift + " | " + mOverlay.Vshift + " | ";
    }

    /**
     * Opens the custom menu and returns false, so the system options menu is not displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        showMainMenu();
        return false;
    }


    /**
     * AlertDialog whose body is HTML from a string resource, with clickable links.
     */
    public void putDialog(String title, int bodyResId) {
        SpannableString s = new SpannableString(Html.fromHtml(getResources().getString(bodyResId)));
        TextView tv = new TextView(this);
        tv.setText(s);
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


    /**
     * Rate-us dialog with a banner and two clickable links.
     */
    public void rateUsShow() {
        putDialogWith2Images(getString(R.string.rateUsHeader), getString(R.string.rateUsText1),
                getString(R.string.rateUsText2), R.drawable.banner_rateus, 0, true,
                getString(R.string.rateUsURL1), true, getString(R.string.rateUsURL2), false);
    }


    /**
     * The support transaction begun here carries no operations; show adds the fragment through its
     * own transaction, and any failure is only logged.
     */
    public void showRateTheApp() {
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
//Create and show the dialog.


        RateTheAppFragment newFragment = new RateTheAppFragment();

        Bundle data = new Bundle();
        data.putString("version", "");
        newFragment.setArguments(data);


        try {
            newFragment.show(getSupportFragmentManager(), "rate");
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }










    /**
     * Invites free users to watch a rewarded video; Try dismisses and asks the ad helper to show
     * it, Not now only dismisses.
     */
    public void showRewardVideoAnnounceDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.reward_ad_dialog);

        final View dialogContainer = dialog.findViewById(R.id.dialogContainer);


        dialog.setTitle(getString(R.string.try_prem_feat));
        dialog.setCancelable(true);
        final Button cancelButton = (Button) dialog.findViewById(R.id.notNowButton);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        final Button rewardVideoButton = (Button) dialog.findViewById(R.id.tryButton);
        rewardVideoButton.setClickable(true);
        rewardVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (Application.adHelper != null) {
                    try {
                        Application.adHelper.showGoogleRewardVideo();
                    } catch (Exception anyException) {}
                }

                // Tracking


                if (!UserStatus.universalVersion) {
                    if (Application.adHelper != null) {
                        Application.adHelper.sendTrackerInfo("REWARD AD TRY_BUTTON PRESSED " + getResources().getString(R.string.app_short_name));
                    }
                }


            }
        });
        dialog.show();
        // The container starts hidden; after 5 ms it slides in from -600 px, shrinking from 1.4
        // times and fading in over 700 ms, and becomes visible when the animation ends.
        dialogContainer.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                AnimationSet animation;
                animation = new AnimationSet(grandContext, null);
                Animation alpha = new AlphaAnimation(0.0f, 1.0f);

                animation.addAnimation(alpha);
                Animation translate = new TranslateAnimation(-600, 0, 0,
                        0);

                animation.addAnimation(translate);
                Animation scale = new ScaleAnimation(1.4f, 1, 1.4f, 1);
                animation.addAnimation(scale);
                Animation rotation = new RotateAnimation(0, 0);

                animation.addAnimation(rotation);
                animation.setDuration(700);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation anim) {
                        dialogContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {
                    }

                    @Override
                    public void onAnimationStart(Animation anim) {
                    }
                });
                dialogContainer.startAnimation(animation);
            }
        };
        handler.postDelayed(r, 5);
    }

    /**
     * Promo dialog whose large icon opens OtherApps.OTHER_APP_URL, with the same 5 ms delayed
     * slide-in as the reward dialog.
     */
    private void showRaySBPromoDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.rsb_promo_dialog);
        final View dialogContainer = dialog.findViewById(R.id.dialogContainer);
        dialog.setTitle(getString(R.string.new_application_title));
        dialog.setCancelable(true);
        final View rsbIcon = dialog.findViewById(R.id.rsb_icon_big);
        rsbIcon.setClickable(true);
        rsbIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(OtherApps.OTHER_APP_URL));
                startActivity(browserIntent);

            }
        });



        //Applying OK button
        final Button button = (Button) dialog.findViewById(R.id.okButton);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialogContainer.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                AnimationSet animation;
                animation = new AnimationSet(grandContext, null);
                Animation alpha = new AlphaAnimation(0.0f, 1.0f);

                animation.addAnimation(alpha);
                Animation translate = new TranslateAnimation(-600, 0, 0,
                        0);

                animation.addAnimation(translate);
                Animation scale = new ScaleAnimation(1.4f, 1, 1.4f, 1);
                animation.addAnimation(scale);
                Animation rotation = new RotateAnimation(0, 0);

                animation.addAnimation(rotation);
                animation.setDuration(700);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation anim) {
                        dialogContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {
                    }

                    @Override
                    public void onAnimationStart(Animation anim) {
                    }
                });
                dialogContainer.startAnimation(animation);
            }
        };
        handler.postDelayed(r, 5);
    }

    /**
     * Bonus dialog with a title and an OK button that dismisses it.
     */
    private void showMay2016PromoDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.may_2016_promo);
        final View dialogContainer = dialog.findViewById(R.id.dialogContainer);
        dialog.setTitle("BONUS");
        dialog.setCancelable(true);

        //Applying OK button
        final Button button = (Button) dialog.findViewById(R.id.okButton);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /*-----------------------------------------------------------------------*/
   /* About dialog with up to two texts and two images.
       Null or empty texts are hidden.
       Images with resource ID 0 are hidden; clickable images open their link.
       The "Do not show" checkbox is always hidden.
    * */
    public void putAboutDialog(String titleText, String text1, String text2, int  image1resourceID, int image2resourceID, boolean image1IsClickable, String linktoclick1, boolean image2IsClickable, String linktoclick2, boolean dontShowFlag) {

        // Status area: a billing error takes precedence, then PRO by type (1 subscription, 2
        // reward, 3 hides the text), and otherwise an unlock button that opens the premium window.
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.about_dialog);
        dialog.setTitle(titleText);

        dialog.setCancelable(true);

        if (UserStatus.wasIabErrorQuery||UserStatus.wasIabErrorInit) {
            Button butt =(Button)dialog.findViewById(R.id.unlock_premium_button);
            butt.setVisibility(View.GONE);
            TextView textView = (TextView) dialog.findViewById(R.id.unlock_or_unlocked_text);
            textView.setText(R.string.was_error_in_status_query);
            textView.setTextColor(Color.YELLOW);
        } else
        if (UserStatus.PRO_STATUS) {
            Button butt =(Button)dialog.findViewById(R.id.unlock_premium_button);
            butt.setVisibility(View.GONE);
            TextView textView = (TextView) dialog.findViewById(R.id.unlock_or_unlocked_text);
            textView.setTextColor(Color.GREEN);
            if (UserStatus.premiumType == 1) {
                textView.setText(R.string.you_own_subscription);
            } else if (UserStatus.premiumType == 2) {
                textView.setText(R.string.premium_as_reward);
            } else if  (UserStatus.premiumType == 3) {
                textView.setVisibility(View.GONE);
            }
        } else {
            Button unlockButton = (Button) dialog.findViewById(R.id.unlock_premium_button);
            unlockButton.setVisibility(View.VISIBLE);
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    showPremiumFeaturesUnlockWindow();
                }
            });

            TextView textView = (TextView) dialog.findViewById(R.id.unlock_or_unlocked_text);
            textView.setText(R.string.about_may_unlock_text);
            textView.setTextColor(Color.RED);
        }

        ////Tech info
        final TextView techInfo = (TextView) dialog.findViewById(R.id.tech_info);
        // Long-pressing the developer line reveals a tech string with preview and image sizes and
        // ratios plus the preview, capture and overlay debug strings.
        final TextView developedBy = (TextView) dialog.findViewById( R.id.developed_by);
        developedBy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (preview == null) return false;
                float _tmpMainRatio = 0;
                float _tmpRsRatio = 0;
                try {
                    _tmpMainRatio = (float)mOverlay.pixelWidth/(float)mOverlay.pixelHeight;
                } catch (Exception anyException) {
                    anyException.printStackTrace();
                }

                try {
                    _tmpRsRatio = (float)preview.getRsImageWidth()/(float)preview.getRsImageHeight();
                } catch (Exception anyException) {
                    anyException.printStackTrace();
                }

                StringBuffer techInfoBuff = new StringBuffer();
                techInfoBuff.append("preview view = "+mOverlay.pixelWidth+" x "+mOverlay.pixelHeight+" ratio = "+_tmpMainRatio+" // rsImage = "+preview.getRsImageWidth()+" x "+preview.getRsImageHeight()+" ratio = "+_tmpRsRatio+" // ");
                if (preview.previewDebugString!= null)  techInfoBuff.append(preview.previewDebugString);
                if (Application.captureDebugString != null) {
                    techInfoBuff.append("///CAPTURE "+Application.captureDebugString);
                }
                if (Application.overlayDebugString != null) {
                    techInfoBuff.append("///OVERLAY "+Application.overlayDebugString);
                }
                techInfo.setText(techInfoBuff);
                techInfo.setVisibility(View.VISIBLE);


                return false;
            }
        });

        ///Tutorial show
        Button showTutorialButton =(Button) dialog.findViewById(R.id.show_tutorial_button);
        showTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIntro();
            }
        });

        // Email button and community button each start their own intent.
        Button sendEmail = (Button) dialog.findViewById(R.id.button_email);
        sendEmail.setClickable(true);
        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackByEmail();
            }
        });
        ImageButton facebookGroupBUtton = (ImageButton) dialog.findViewById(R.id.button_facebook);
        facebookGroupBUtton.setClickable(true);
        facebookGroupBUtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                Uri groupUri = null;
                try {
                    groupUri = Uri.parse("https://community.example/groups/users/");
                } catch (Exception e ) {
                    e.printStackTrace();
                }
                facebookIntent.setData(groupUri);
                if (groupUri != null) startActivity(facebookIntent);


            }
        });

        TextView t1 = (TextView) dialog.findViewById(R.id.text1view);
        if ((text1 == null) || (text1.equals(""))) t1.setVisibility(View.GONE); else t1.setText(text1);
        TextView t2 = (TextView) dialog.findViewById(R.id.text2view);
        if ((text2 == null) || (text2.equals(""))) t2.setVisibility(View.GONE); else t2.setText(text2);
        ImageView iv1 = (ImageView) dialog.findViewById(R.id.image1view);
        if ((image1resourceID ==0)) iv1.setVisibility(View.GONE);
        else {
            iv1.setImageResource(image1resourceID);
            iv1.setAdjustViewBounds(true);
            iv1.setVisibility(View.VISIBLE);
            iv1.setClickable(image1IsClickable);
            if (image1IsClickable) {
                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(linktoclick1));
                        startActivity(browserIntent);
                    }
                });
            }
        }


        ImageView iv2 = (ImageView) dialog.findViewById(R.id.image2view);
        if (image2resourceID ==0) iv2.setVisibility(View.GONE);
        else {
            iv2.setImageResource(image2resourceID);
            iv2.setAdjustViewBounds(true);
            iv2.setVisibility(View.VISIBLE);
            iv2.setClickable(image2IsClickable);
            if (image2IsClickable) {
                iv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(linktoclick2));
                        startActivity(browserIntent);
                    }
                });
            }
        }


        //Applying OK button
        final Button button = (Button) dialog.findViewById(R.id.okButton);
        final CheckBox check = (CheckBox) dialog.findViewById(R.id.dontShowAgain);
        check.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * mailto intent with the app name in the subject; nothing happens when no app can handle it.
     */
    public void sendFeedbackByEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@company.example", null));

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_on)+getResources().getString(R.string.app_name));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

    }

    /*-----------------------------------------------------------------------*/
    /*DialogWith 2 images*/
    /*-----------------------------------------------------------------------*/
   /* Dialog with up to two texts and two images.
       Null or empty texts are hidden.
       Images with resource ID 0 are hidden; clickable images open their link.
       The "Do not show" checkbox is always hidden.
    * */
    public void putDialogWith2Images(String titleText, String text1, String text2, int image1resourceID, int image2resourceID, boolean image1IsClickable, String linktoclick1, boolean image2IsClickable, String linktoclick2, boolean dontShowFlag) {
        // Same layout rules as putAboutDialog without the premium status block and tutorial
        // buttons, and the images do not get adjusted view bounds.
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.two_texts_two_images_dialog);
        dialog.setTitle(titleText);

        dialog.setCancelable(true);
        TextView t1 = (TextView) dialog.findViewById(R.id.text1view);
        if ((text1 == null) || (text1.equals(""))) t1.setVisibility(View.GONE); else t1.setText(text1);
        TextView t2 = (TextView) dialog.findViewById(R.id.text2view);
        if ((text2 == null) || (text2.equals(""))) t2.setVisibility(View.GONE); else t2.setText(text2);
        ImageView iv1 = (ImageView) dialog.findViewById(R.id.image1view);
        if ((image1resourceID ==0)) iv1.setVisibility(View.GONE);
        else {
            iv1.setImageResource(image1resourceID);
            iv1.setVisibility(View.VISIBLE);
            iv1.setClickable(image1IsClickable);
            if (image1IsClickable) {
                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(linktoclick1));
                        startActivity(browserIntent);
                    }
                });
            }
        }


        ImageView iv2 = (ImageView) dialog.findViewById(R.id.image2view);
        if (image2resourceID ==0) iv2.setVisibility(View.GONE);
        else {
            iv2.setImageResource(image2resourceID);
            iv2.setVisibility(View.VISIBLE);
            iv2.setClickable(image2IsClickable);
            if (image2IsClickable) {
                iv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(linktoclick2));
                        startActivity(browserIntent);
                    }
                });
            }
        }


        //Applying OK button
        final Button button = (Button) dialog.findViewById(R.id.okButton);
        final CheckBox check = (CheckBox) dialog.findViewById(R.id.dontShowAgain);
        check.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();

    }//--------------------------------------DIALOG WITH 2 IMAGES -----//


    /**
     * Restores the saved flash index, applies its icon and mode, and wires the button to cycle
     * through the modes.
     */
    private void initFlash(){
        int FlashModeSaved = getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).getInt("flashID", 0);
        setCurrentFlashMode(FlashModeSaved);
        setFlashModeByID(FlashModeSaved);
        findViewById(R.id.flash_mode_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFlashMode();
            }
        });
    }

    /**
     * Restores the saved white-balance index; setCurrentWBMode falls back to 0 when the camera
     * lists fewer modes.
     */
    private void initWBMode(){
        int SavedWBMode = getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).getInt("wbID", 0);
        setCurrentWBMode(SavedWBMode);
        findViewById(R.id.wb_mode_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWBMenu();
            }
        });
    }

    /**
     * Decodes the signed lutID: a positive value enables that LUT; a negative one stores its
     * absolute value and keeps the LUT off; 0 becomes id 1, off. The default -1 gives LUT 1, off.
     */
    private void initLUTMode() {
        int savedLUTID = getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).getInt("lutID", -1);
        if (savedLUTID > 0) {
            enableLUTById(savedLUTID);
        } else {
            // A non-positive saved ID means the LUT is off; remember its positive ID
            LUTManager.setCurrentLUTid(Math.abs(savedLUTID == 0?-1:savedLUTID));
            disableLUT();
        }
    }

    /**
     * Lists the camera's white-balance modes with the current one marked; picking one applies it
     * and shows its name.
     */
    private void showWBMenu() {

        // The menu is built under the English locale
        Locale current = Locale.getDefault();
        // The default locale is switched to English while the menu is built. It is set back once
        // the dialog has been shown, or when there is no menu to show.
        Locale.setDefault(Locale.ENGLISH);


        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.wb_select_layout);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setTitle(getString(R.string.select_wb_mode_text));

        dialog.setCancelable(true);
        final ListView lv = (ListView) dialog.findViewById(R.id.wbSelectView);
        // With no preview, the dialog has been created but is never shown; the locale is set back.
        if (preview == null) {
            Locale.setDefault(current);
            return;
        }
        final List<String> wbModeList = preview.getWhiteBalanceModes();
        if (wbModeList==null || wbModeList.size() == 0) {
            Locale.setDefault(current);
            return;
        } else {
            lv.setAdapter(new MenuWithSelectedItemAdapter(this, wbModeList, currentWBModeID));
            AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int itemNumber, long id) {
                    // The mode is applied before the dialog closes; the toast reads the name from
                    // a freshly fetched list.
                    setCurrentWBMode(itemNumber);
                    if (preview == null) return;
                    final List<String> wbModeListInListener = preview.getWhiteBalanceModes();
                    if (dialog != null) dialog.cancel();
                    if (wbModeListInListener==null) return;
                    Utils.toasterShort(getString(R.string.wb_set_text) + wbModeListInListener.get(itemNumber));

                }
            };
            lv.setOnItemClickListener(listListener);
            dialog.show();
            //////Set locale back
            Locale.setDefault(current);
        }

    }

    /**
     * An index past the camera's list becomes 0; a failure in the preview call is swallowed, but
     * the index is still stored.
     */
    private void setCurrentWBMode(int wbModeID) {
        if (preview==null) return;
        List<String> wbModeList = preview.getWhiteBalanceModes();
        if (wbModeList==null || wbModeList.size() == 0) return;
        if (wbModeID >= wbModeList.size()) wbModeID = 0;
        try {
            preview.setWhiteBalanceMode(wbModeList.get(wbModeID) );
        } catch (Exception anyException) {

        }


        currentWBModeID = wbModeID;
    }

    /**
     * Same bounds rule as setCurrentWBMode, returning the mode name or WB_NOT_DEFINED.
     */
    private String getCurrentWBMode() {
        String currentWbMode = WB_NOT_DEFINED;
        if (preview==null) return WB_NOT_DEFINED;
        List<String> wbModeList = preview.getWhiteBalanceModes();
        if (wbModeList==null || wbModeList.size() == 0) return WB_NOT_DEFINED;
        int wbModeID = currentWBModeID;
        if (wbModeID >= wbModeList.size()) wbModeID = 0;
        try {
            currentWbMode = wbModeList.get(wbModeID);
        } catch (Exception anyException) {
            currentWbMode = WB_NOT_DEFINED;
        }
        return currentWbMode;
    }

    /*Flash methods*/
    private int getCurrentFlashMode(){
        return currentFlashModeID;
    }

    private void setCurrentFlashMode(int flashModeID){
        currentFlashModeID = flashModeID;
    }

    /**
     * Cycles 0, 1, 2 and back to 0.
     */
    private void toggleFlashMode(){
        int currentFlashModeID = getCurrentFlashMode();
        currentFlashModeID++;
        if (currentFlashModeID == MAX_FLASH_MODES_NUMBER) currentFlashModeID = 0;
        setCurrentFlashMode(currentFlashModeID);
        setFlashModeByID(currentFlashModeID);
    }

    /**
     * The id indexes a three-entry icon array, so it must stay below MAX_FLASH_MODES_NUMBER.
     */
    private void setFlashModeByID(int flashID) {

        // Indexed by flash mode ID: auto, on, off
        int[] flashImageIDs = { R.drawable.ic_flash_auto, R.drawable.ic_flash_on, R.drawable.ic_flash_off};
        ((ImageButton) findViewById(R.id.flash_mode_button)).setImageResource(flashImageIDs[flashID]);
        preview.setFlashMode(flashID);
    }





    /**
     * Converts a distance into the DOF dialog's current unit; without the dialog the value is
     * returned unchanged.
     */
    private float byMetricsCoeff(float in)
    {

        if(mDOFDialogManager==null) return  in; else
        return mDOFDialogManager.inMetrics(in);
    }

    /**
     * Calibration dialog for the horizontal view angle, the wide-lens factor and the adapter
     * squeeze factor; valid values are applied and saved per camera.
     */
    public void setCameraCalibWindow() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);

        AppCompatDialog dialog = new AppCompatDialog(FullscreenActivity.this, R.style.MyDialogWorking2);

        dialog.setContentView(R.layout.calib_window_2);
        // Registered so that onActivityResult can fill the angle field from the calibration guide.
        globalDialog = dialog;

        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams dlgAlign = dialog.getWindow().getAttributes();
        dlgAlign.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        dlgAlign.height = ViewGroup.LayoutParams.WRAP_CONTENT;
         

        dialog.getWindow().setAttributes(dlgAlign);

        dialog.setTitle(getString(R.string.calibWHeader));
        dialog.setCancelable(true);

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

        // Without ads off, the wide-lens and adapter fields are disabled and dimmed to white at
        // alpha 0x55, about one third.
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

        // The camera's own reported angle, truncated to whole degrees, is shown as a hint; -1 when
        // it cannot be read.
        int angle;
        try {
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
        double angleVal = 10, wideFactor = 1, moondogFactor = 1;

                try { angleVal = Double.parseDouble(vAngle.getText().toString().trim());}

                catch (Exception e){
                    hasErrors = true;
                    String er = e.getMessage();
                    Utils.toasterShort(getString(R.string.Error) + er);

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
  
  
                // Accepted ranges: adapter factor 1 to 5, wide factor 0.2 to 20, angle 10 to 150
                // degrees. Each failure shows a message, and all must pass before anything is
                // applied.
                if ((moondogFactor < 1.0)||(moondogFactor >5)){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}
        if ((wideFactor < 2.0e-1)||(wideFactor > 2e1)){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}

   
                if ((angleVal < 10)||(angleVal > 150)){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}
                     
                if(!hasErrors)  {
                    // On success the factors and angle are applied, the angle saved for the
                    // current camera id through indeviceHorViewAngle, and the adapter factor
                    // saved.
                    theCameraBody.setWideAdapterLensFactor((float) wideFactor);
                    theCameraBody.addOnOpticalAdapterAnamorphicIndex=(float) moondogFactor;
                   
                    mOverlay.setAngle((float)angleVal);
                    final SharedPreferences prefs = getSharedPreferences("MY_PREFS", MODE_PRIVATE);
                    new PrefsHelper(prefs).saveHorAngle(Global.globalCurrentCameraId, (float)mOverlay.indeviceHorViewAngle);
                    new PrefsHelper(prefs).saveAddOnAnamorphicAdapterIndex(theCameraBody.addOnOpticalAdapterAnamorphicIndex);

                    updateViewAngle();

                    // 16:9 frame
                    mOverlay.update(theFL, theCameraBody.sensorHalfWidth, 16.0 / 9.0, true);
                    dialog.cancel();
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

        // The request button copies the camera's reported angle, truncated, into the angle field.
        Button requestButton = dialog.findViewById(R.id.requestButton);
        if(requestButton!=null)
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int angle;
                try {
                    float floatangle = preview.getCamera().getParameters().getHorizontalViewAngle();
                    angle = (int) floatangle;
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
    /**
     * Dialog to enter a custom sensor size in millimetres; position is the list position that
     * becomes the camera id.
     */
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

        DecimalFormat decim1 = new DecimalFormat("#.#");

        final EditText sensorWidth = dialog.findViewById(R.id.sensor_width_et);
        sensorWidth.setText(decim1.format(1000 *(new PrefsHelper(prefs).getCustomSensorWidth())));

        sensorWidth.setCursorVisible(false);
        sensorWidth.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final EditText sensorHeight = dialog.findViewById(R.id.sensor_height_et);
        sensorHeight.setText(decim1.format(1000 *(new PrefsHelper(prefs).getCustomSensorHeight())));

        sensorHeight.setCursorVisible(false);
        sensorHeight.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final Button okButton = dialog.findViewById(R.id.setSensorButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean hasErrors = false;
                double sensorWidth_m=36, sensorHeight_m=24;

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


                // Both sides must be 2 to 500 mm, and the height must not exceed the width.
                if ((sensorWidth_m < 0.002)||(sensorWidth_m > 0.5)){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}
                if ((sensorHeight_m < 0.002)||(sensorHeight_m > 0.5)){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}
                if (sensorHeight_m > sensorWidth_m){ Utils.toasterShort(getString(R.string.chValue)); hasErrors = true;}

                if(!hasErrors)  {

                    new PrefsHelper(prefs).saveCustomSensorWidth((float)sensorWidth_m);
                    new PrefsHelper(prefs).saveCustomSensorHeight((float)sensorHeight_m);
                    
                    String winfo =  decim1.format(1000 * sensorWidth_m) + " x " + decim1.format(1000 * sensorHeight_m);

                    setCurrentCustomCamera(sensorWidth_m, sensorHeight_m, position, winfo);
                    dialog.cancel();
                }


            }
        });

        dialog.show();
        Locale.setDefault(locale);
    }

    /**
     * Builds the custom camera: 36 x 24 mm (0.036 and 0.024 m) gives sensor aspect 1.5 and a half
     * width of 18 mm. The overlay aspect stays 1.78.
     */
    private void setCurrentCustomCamera(double sensorWidth_m, double sensorHeight_m, int position, String winfo) {
        theCameraBody.setSensorAspectRatio((float)(sensorWidth_m / sensorHeight_m));
        theCameraBody.sensorHalfWidth = 1000f * (float) sensorWidth_m / 2;

        theCameraBody.cameraID = position;

        theCameraBody.name = getString(R.string.custom_sensor) + " " + winfo;
        theCameraBody.shortname = getString(R.string.custom_name) + " " + winfo;

        theCameraBody.setAspectRatio(1.78f);
        TextView textCameraName = (TextView) findViewById(R.id.cameraName);

        textCameraName.setText(theCameraBody.shortname);

        mOverlay.update(theFL, theCameraBody.sensorHalfWidth, theCameraBody.getAspectRatio(), true);

        updateViewAngle();
    }

    /**
     * Opens the depth-of-field dialog: the preview is paused while it is open, its wheels and
     * units are set up, and dismissing it stores the last aperture and distance and resumes the
     * preview.
     */
    public void dofLaunch() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);

        if(!UserStatus.universalVersion)
            if (Application.adHelper != null)
                Application.adHelper.sendTrackerInfo("DOF entered: " + this.getResources().getString(R.string.app_short_name));

        // A non-null manager tells onResume and onPause to leave the preview alone; the units
        // start in feet.
        mDOFDialogManager = new DOFDialogManager ();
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
        // Title such as DOF header, camera short name | 50 mm | booster name | 1.33X, where the
        // booster and anamorphic parts appear only when their factor is not 1.
        double boost = mOverlay.getBoosterCoeff();
        String boostText = "";
        if(boost != 1.0){
               int index = theCameraBody.getBoosterID();
        String [] boostersItems = getResources().getStringArray(getBoostersItemsArrayID());

            if(index>boostersItems.length-1) index=0;
            boostText=" | "+ boostersItems[index];
            }
        float anamorph = theCameraBody.getAnamorphicCoeff();
if(anamorph!=1)  boostText+=" | " + anamorph +"X";
        dialog.setTitle(getString(R.string.DOF_header_text) + theCameraBody.shortname + " | " + (int) mCaldeRix.getCurrFocusDistance() + " " + getString(R.string.mm)+boostText);
        dialog.setCancelable(true);

        dofDialogInitControls(dialog);

           // The preview is paused here and resumed by the dismiss listener.
           try {preview.onPause();}

        catch (Exception e){e.printStackTrace();}

        try {Application.adHelper.onPause(true);}
        catch (Exception e){}

        dialog.show();
        dialogContainer.setVisibility(View.INVISIBLE);

        // The focus wheel is redrawn once the dialog is shown.
        focDistScale.invalidate();

        Handler handler = new Handler();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AnimationSet animSet = new AnimationSet(grandContext, null);
                animSet.addAnimation(new AlphaAnimation(0f, 1f));

        animSet.addAnimation(new TranslateAnimation(-600f, 0f, 0f, 0f));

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

        handler.postDelayed(task, 5);

        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.dof_ad_layout_parent);
        View rl2 = dialog.findViewById(R.id.dof_ad_layout_uber_parent);
        
        // The DOF banner gets the launch count; failures are ignored.
        try { Application.adHelper.activateDOFBannerAd(rl, rl2, launches);}
        catch (Exception e){}
        // Cancelling slides the container out to -500 px while fading and growing, over 300 ms.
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
                // The last aperture and focus distance are kept on the camera body so the next
                // dialog opens with them.
                theCameraBody.dof_last_aperture = apertScale.getCurrFocusDistance();
                theCameraBody.dof_last_focdistance = focDistScale.getCurrFocusDistance();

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
     * Fills the near, far, depth, focus, aperture and hyperfocal fields in the chosen unit; PRO
     * users also get the hyperfocal line and the CoC button.
     */
    private void updateDOFdisplay(AppCompatDialog dialog) {
        DecimalFormat decim3digits = new DecimalFormat("###.##");
        DecimalFormat iris = new DecimalFormat("###.0");

        float nearDOF_display;
        float farDOF_display;

        // A negative far limit or depth, which happens beyond the hyperfocal distance, is shown as
        // infinity.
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
        // A pointer value below 2 shows the focus distance as infinity.
        if (focDistScale.getCurrPointerValue() < 2) currFD = getResources().getString(R.string.infinity_symbol);

        final TextView textFocus = (TextView)dialog.findViewById(R.id.focus_display);
        textFocus.setText("" + currFD);

        TextView textSign = (TextView)dialog.findViewById(R.id.iris_value);

        float aperture = apertScale.getCurrFocusDistance();

        textSign.setText("f/" + iris.format(aperture));


        float hyperfocal_display;
        hyperfocal_display = byMetricsCoeff(theCameraBody.hyperfocalDistance);



        if(UserStatus.PRO_STATUS) {

            final TextView hfDistanceTextView =(TextView)dialog.findViewById(R.id.hyperfocal_display);
            hfDistanceTextView.setVisibility(View.VISIBLE);
            TextView hyperfocalTitleTextView = (TextView) dialog.findViewById(R.id.hyperfocal_title);
            hyperfocalTitleTextView.setVisibility(View.VISIBLE);
            hfDistanceTextView.setText("" + decim3digits.format(hyperfocal_display));

            dialog.findViewById(R.id.coc_button).setVisibility(View.VISIBLE);

            dialog.findViewById(R.id.coc_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCustomCoCWindow(dialog);
                }
            });
        }

 



    }




 





    /**
     * Recomputes hyperfocal distance and near and far depth-of-field limits from the two DOF
     * wheels and the main wheel's focal length, stores them on the camera body and marks the range
     * on the focus wheel.
     */
    @Override public void immediateCalculationAfterPointerMoved()
    {
        try
        {
            float apertCurr=  apertScale.getCurrFocusDistance();
            float currDist= focDistScale.getCurrFocusDistance();
            float focalLength = mCaldeRix.getCurrFocusDistance();

            // hyperfocal distance, then near and far limits of the depth of field
            float theBoost=theCameraBody.boosterCoeff/theCameraBody.getAnamorphicCoeff();
            // The circle of confusion in metres is divided by booster over anamorphic factor, so a
            // booster of 2 halves it.
            float mCoC = (new PrefsHelper(getSharedPreferences("MY_PREFS",MODE_PRIVATE)).getCustomCoCSize())/theBoost;
            // H = (f + f²/(1000·N·c)) / 1000 with f in mm and c in m gives metres. For f 50, N 2.8
            // and c 0.00003: 2500/0.084 ≈ 29762, plus 50, is about 29.81 m.
            float hyperfResult=((focalLength+(focalLength*focalLength)/(1000f*apertCurr*mCoC)))/1000;

            // Near = sH/(s + H) and far = sH/(H - s). At s = 2 m and H = 29.81 m, near ≈ 1.87 m
            // and far ≈ 2.14 m; beyond H the far value turns negative.
            float nearDOF = currDist*hyperfResult/(currDist+hyperfResult);
            float farDOF = currDist*hyperfResult/(hyperfResult-currDist);

            theCameraBody.depthDOF=farDOF-nearDOF;
            theCameraBody.farDOF=farDOF;
            theCameraBody.nearDOF=nearDOF;
            theCameraBody.hyperfocalDistance=hyperfResult;

            focDistScale.setAuxiliaryRange(nearDOF,farDOF);
        }
        catch (Exception e){e.printStackTrace();}

    }




    /**
     * Builds both DOF wheels from the last stored aperture and distance, loads their sticky
     * values, sets up the feet scale, and wires the unit spinner.
     */
    private void  dofDialogInitControls(final AppCompatDialog finalDialog)
    {

        metricsSpinnerSystemInit=false;

        float focDist,aperture;

        // A stored value of 0 means none yet: aperture 2.8 and distance 2 m are used.
        if (theCameraBody.dof_last_aperture == 0f) {aperture = 2.8f;}
        else {aperture = theCameraBody.dof_last_aperture;}

        // An aperture outside 0.5 to 100, or a distance below 0.5, throws and stops the dialog
        // set-up.
        if (aperture<0.5|aperture>100f)
        { throw new IllegalArgumentException("dofDialogInitControls restored aperture = "+aperture);}

        if (theCameraBody.dof_last_focdistance == 0f) {focDist = 2f;}

        else {focDist = theCameraBody.dof_last_focdistance;}

        if (focDist<0.5)
        {throw new IllegalArgumentException("dofDialogInitControls restored focDist = "+focDist);}

        //APERTURE SCALE
        RelativeLayout aperCaldeRixParent=(RelativeLayout)finalDialog.findViewById(R.id.dof_aperture_scale_parent);

        // Aperture wheel: not lockable, no secondary scale or range display, and it triggers the
        // DOF calculation when moved.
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



        // Full aperture stops from f/1 to f/32 as sticky points.
        float apertureStickyValues[] = {1f,1.4f,2f,2.8f,4f,5.6f,8f,11f,16f,22f,32f};

        apertScale.mScaleCalc.emptyStickyList();
        for(float ix:apertureStickyValues){apertScale.mScaleCalc.addElement(ix);}


        //FOCUS DISTANCE CALDERIX
        RelativeLayout focusCaldeRixParent=(RelativeLayout)finalDialog.findViewById(R.id.dof_distance_scale_parent);

        // Focus-distance wheel in metres, with a secondary scale and the depth-of-field range
        // display.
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


        // Sticky distances in metres.
        float distanceStickyValues[] = {0.5f,0.9f,1f,1.2f,1.5f,1.7f,2f,2.5f,3f,4f,5f,7f,10f,20f};

        focDistScale.mScaleCalc.emptyStickyList();
        for(float ix:distanceStickyValues){focDistScale.mScaleCalc.addElement(ix);}

        //ALTERNATIVE UNITS

        float feetStickyValues[] = {2f,3f,4f,5f,6f,7f,8f,10f,12f,15f,20f,30f,60f};


        // Sticky distances for the alternative feet scale, used when setFeetMetrics enables it.
        ArrayList<Float> feetStickyList = new ArrayList<Float>();
        for(float ix:feetStickyValues){feetStickyList.add(ix);}

        focDistScale.setAlternativeArray(feetStickyList);
        focDistScale.initiateDisabledAlternativeMode();
        // These are threshold steps for the alternative scale. They are handed over as-is, and
        // their meaning is defined by CaldeRix.
        float[][] alternativeThresholding ={{0.5f,3f,10f},{0.1f,1f,5000f}};
        focDistScale.setThresholdSteps(alternativeThresholding);

        // Initial calculation so the range is shown before any movement.
        immediateCalculationAfterPointerMoved();
        focDistScale.invalidate();

        final Spinner metricsSpinner = (Spinner) finalDialog.findViewById(R.id.feet_meters);
        ArrayAdapter<CharSequence> metricsAdapter = ArrayAdapter.createFromResource(this,
                R.array.metrics_options, android.R.layout.simple_spinner_item);
        metricsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        metricsSpinner.setAdapter(metricsAdapter);
        metricsSpinner.setClickable(true);


        // The first selection callback is treated as set-up: it posts a switch to the saved unit
        // and the matching selection, then sets the flag; the unit of each callback's own position
        // is applied as well.
        metricsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                if(parent==metricsSpinner)
                {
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

    /**
     * Feet: stored as 1, with the focus wheel's alternative scale at 0.3048 m per foot.
     */
    private void setFeetMetrics() {
        try {
            mDOFDialogManager.setFeet();
            theCameraBody.dof_dialog_metrics=1;
            focDistScale.enableAlternativeMode(0.3048f);
        }
        catch (Exception e){e.printStackTrace();}


    }

    /**
     * Metres: stored as 0, with the alternative scale off.
     */
    private void setMetersMetrics() {
        try
        {
            mDOFDialogManager.setMeters();
            theCameraBody.dof_dialog_metrics=0;
            focDistScale.disableAlternativeMode();
        }
        catch (Exception e){e.printStackTrace();}

    }


    /**
     * Colour for guide rectangles drawn into saved pictures, bright or dim after
     * Global.keep_guides_bright.
     */
    private int getFrameGuideColor()
    {
        int guideColor;
        if(Global.keep_guides_bright)
        {guideColor=getResources().getColor(R.color.image_capture_frame_guide_color);}
        else{guideColor=getResources().getColor(R.color.image_capture_frame_guide_color_dim);}
        return guideColor;
    }

    /**
     * Divides by the add-on adapter factor, truncating: with 1.33, 300 becomes 225.
     */
    private int shrinkMoonDog(int primaryValue) {
        return (int) (primaryValue / theCameraBody.addOnOpticalAdapterAnamorphicIndex);
    }

    /**
     * Decodes the JPEG and scales its height by 1 over the adapter factor: with 1.33 a 4000x3000
     * picture becomes about 4000x2256.
     */
    private Bitmap createMoonDogAwareImage(byte[] data) {

        Bitmap srcBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix mMatrix = new Matrix();
        mMatrix.postScale(1f,1f/theCameraBody.addOnOpticalAdapterAnamorphicIndex);
        return Bitmap.createBitmap(srcBmp,0, 0, srcBmp.getWidth(), srcBmp.getHeight(), mMatrix, true);
    } //createMoonDogAwareImage


    private String getLonGeoCoordinates(Location location) {
        String[] lonSplit;
        String base;

        // A null location gives zero degrees, minutes and seconds.
        if (location==null) {base = "0/1,0/1,0/1000";}
        else {
            // Location.convert with FORMAT_SECONDS gives "DDD:MM:SS.SSSSS", and the split below
            // relies on exactly three parts. The sign is dropped (EXIF keeps it in a reference
            // tag), and the seconds are written in thousandths, as labelled.
            base = Location.convert(Math.abs(location.getLongitude()), Location.FORMAT_SECONDS);
            lonSplit = base.split(":");
            base = lonSplit[0] + "/1," + lonSplit[1] + "/1," + Math.round(Double.parseDouble(lonSplit[2].replace(',', '.')) * 1000) + "/1000";
        }

        return base;
    }

    /**
     * Latitude version of getLonGeoCoordinates: 48.8584 gives 48:51:30.24, written as
     * 48/1,51/1,30240/1000.
     */
    private String getLatGeoCoordinates(Location location) {
        String[] latSplit;
        String base;

        if (location==null) {base = "0/1,0/1,0/1000";}
        else {
            base = Location.convert(Math.abs(location.getLatitude()), Location.FORMAT_SECONDS);
            latSplit = base.split(":");
            base = latSplit[0] + "/1," + latSplit[1] + "/1," + Math.round(Double.parseDouble(latSplit[2].replace(',', '.')) * 1000) + "/1000";
        }

        return base;
    }





    /**
     * Rotation for saved images from camera 0's orientation and the display rotation. A back
     * camera with orientation 90 on a display at ROTATION_90 gives 0; a front camera at 270 with
     * the display at 90 gives 0 after the mirror step.
     */
    public int getImageRotation() {

        int extrarot=0;
        Camera.CameraInfo info = null;

        try
        {
            info = new Camera.CameraInfo();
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
        // Front cameras add the display rotation and mirror the result; back cameras subtract it,
        // with 360 added so the remainder is never negative.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {resultRot=(info.orientation + extrarot) % 360;
            resultRot = (360 - resultRot) % 360;}
        else
        {resultRot = (info.orientation  - extrarot + 360) % 360;
        }

        return resultRot;
    }//getImageRotation

    /**
     * Sends a tracker event with the app short name and the OS release; nothing is sent without
     * the ad helper.
     */
    private void sendAdMobMessage(String message)
    {
        if(Application.adHelper!=null)
        {
            Application.adHelper.sendTrackerInfo(message+getResources().getString(R.string.app_short_name)+" /ver. ="+" /os = "+Build.VERSION.RELEASE);
        }
    }

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type){
        // file: Uri of a new media file of the given type.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * true gives a .jpg name, false a .png name.
     */
    private static File getOutputImageFile(boolean needFull)
    {
        File mediaFile;

        if(needFull)
        {mediaFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);} // jpg image
        else{mediaFile = getOutputMediaFile(MEDIA_TYPE_IMAGE_LOSSLESS);} // png markup

        return mediaFile;
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        File mediaStorageDir = getImageFolder();

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names are a type prefix (IMG_, VID_ or PIC_) plus a second-resolution timestamp; an
        // unknown type returns null.
        File mediaFile=null;
        if (type == MEDIA_TYPE_IMAGE){ // image
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) { // video
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        }
        else if(type == MEDIA_TYPE_IMAGE_LOSSLESS) { // markup
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "PIC_"+ timeStamp + ".png");
        }
        return mediaFile;
    } //getOutputMediaFile


    /**
     * The Magic subfolder of the base folder; a failure shows a storage error and returns null.
     */
    public static  File getImageFolder()
    {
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

    /**
     * The public Pictures directory when external storage is mounted, otherwise the app's internal
     * files directory.
     */
    public static  File getBaseFolder()
    {
        File baseFolder=null;

        try
        {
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
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Tracker events for interest in the universal version or in premium, sent only for free
     * users.
     */
    public void sendTrackerQuestForUniversal(String details)
    {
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
        // Both conditions must hold to turn AF on; any other case turns it off silently and shows
        // the disabled icon.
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

        // Places the fab over the corner between the control panel and the wheel, shows it, and
        // 1500 ms later shows it again and schedules the big display to hide.
        int fabButtonSize =getResources().getDimensionPixelSize(R.dimen.fab_size);

        // setup the position of the fab
        View newControlPanel2 = totalView.findViewById (R.id.new_control_panel);
        // Example: a 200-pixel panel and a 112-pixel fab give a bottom margin of 144, so the fab
        // straddles the panel's top edge; the right margin works the same with the wheel width.
        int controlPanel2Height = newControlPanel2.getHeight();
        int rlMainWidth = totalView.getWidth();
        int caldeRixWidth = caldeRixParent2.getWidth();

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) fab.getLayoutParams();

        // We will set the layout params according to our needs
        layoutParams.bottomMargin = controlPanel2Height - (fabButtonSize /2);
        layoutParams.rightMargin = caldeRixWidth - (fabButtonSize /2);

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
        // Turns accelerometer vectors into tilt and pitch, stores them for capture and
        // auto-rotation, and updates icons and labels; any error is only logged.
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

                // Within 0.9 degrees of level the even icon is kept and the value turns green;
                // beyond that an arrow shows the direction.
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


    /**
     * Tilt from the x and y gravity components as -atan(y/x) in degrees, so x 6.94 and y 6.94 give
     * -45. x = 0 gives 0; a negative x shifts the result by ±180, so x -9.81 with y -0.17 gives
     * about 179.
     */
    private float convertVectorsToDegrees(float[] vTiltAngs)
    {
        float initTiltAngle = 0;
        float degreeAngleFloat;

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

    /**
     * Pitch from z as asin(z/G): z 4.905 gives 30°, or 150° when x is negative. The z value is
     * clamped to ±G inside the caller's array.
     */
    private float convertVectorsToDegreesZ(float[] vTiltAngs)
    {
        float degreeAngleFloat=0;
        float sensorValueZ;

        if(Math.abs(vTiltAngs[2])>G) //just normalizing
        {vTiltAngs[2]= G*vTiltAngs[2]/Math.abs(vTiltAngs[2]);}
        sensorValueZ=vTiltAngs[2];


        degreeAngleFloat=(float)(Math.toDegrees(Math.asin(sensorValueZ/G)));

        if (vTiltAngs[0]<0){degreeAngleFloat=180-degreeAngleFloat;}

        return degreeAngleFloat;
    }//convertVectorsToDegreesZ

    /////////// Dim values Section
    private int byDencityCoeff(float checkVal)
    {return (int) ((checkVal*dpCoeff)/2.65);}

    /**
     * Divides by 2.65, so sizes are tuned to a 2.65-density screen: 21 at density 2.625 becomes
     * 20.
     */
    private int byDencityCoeff(int checkVal)
    {return (int) ((checkVal*dpCoeff)/2.65);}

// STATIC VARIABLES


// PRIVATE VARIABLES





// PUBLIC VARIABLES


	public void initDOF_and_settings_Button(OnClickListener l)
	{
		// With ads off, the premium DOF button and the wide-lens toggle are shown and the regular
		// DOF button hidden; otherwise the regular DOF button is shown and the others hidden.
		if (UserStatus.adsOff)
		{
			ImageView mDOF_dialog_button_universal = findViewById(R.id.DOFtooldButtonPro);
			mDOF_dialog_button_universal.setVisibility(View.VISIBLE);
			mDOF_dialog_button_universal.setOnClickListener(l);

			findViewById(R.id.DOFtooldButton).setVisibility(View.INVISIBLE);

			final ToolBarToggleButton wideLensToggleButton = findViewById(R.id.wide_mobile_adapter_toggle_button);
			wideLensToggleButton.setVisibility(View.VISIBLE);

			wideLensToggleButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Toggling the wide lens refreshes the view angle and the overlay with a 16:9
					// frame.
					wideLensToggleButton.toggleVisual();
					if (wideLensToggleButton.isActivated())
					{
						theCameraBody.setWideAdapterLensEnabled(true);
						Utils.toasterShort(getString(R.string.wideLensEnabled));
					}
					else
					{
						theCameraBody.setWideAdapterLensEnabled(false);

						Utils.toasterShort(getString(R.string.wideLensDisabled));
					}

					updateViewAngle();
					mOverlay.update(theFL, theCameraBody.sensorHalfWidth, (double) 16/9, true);

				}

			});
		}
		else
		{
			ImageButton mDOF_dialog_button = findViewById(R.id.DOFtooldButton);
			mDOF_dialog_button.setVisibility(View.VISIBLE);
			mDOF_dialog_button.setOnClickListener(l);

			ImageButton mDOF_dialog_button_pro = findViewById(R.id.DOFtooldButtonPro);
			if (mDOF_dialog_button_pro != null)
				mDOF_dialog_button_pro.setVisibility(View.GONE);

			try
			{
				findViewById(R.id.wide_mobile_adapter_toggle_button).setVisibility(View.GONE);
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * Copies the settings screen's preferences into Global and applies those with visible effects:
	 * guide colour, sticky hardness, location connection and the camera-switch button. It uses
	 * mCaldeRix, so it needs material mode.
	 */
	public void updatePerSettings()
	{
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.this);
		if(mPrefs.getBoolean("haptic_feedback_pref", true))
			Global.global_pref_haptic_feedback = true;
		else
			Global.global_pref_haptic_feedback = false;

		if(mPrefs.getBoolean("frame_guide_orange", true))
			Global.keep_guides_bright = true;
		else
			Global.keep_guides_bright = false;
		setFrameGuideColor();
		try
		{
			mSpecialEffectsView.setStrongColor(Global.keep_guides_bright);
		} catch (Exception e){}


		if(mPrefs.getBoolean("long_click_edit_sticky_pref", true))
			Global.global_pref_long_click_edit_sticky = true;
		else
			Global.global_pref_long_click_edit_sticky = false;

		if(mPrefs.getBoolean("prompt_when_editing_pref", true))
			Global.global_pref_prompt_when_editing = true;
		else
			Global.global_pref_prompt_when_editing = false;

		if(mPrefs.getBoolean("package_manager_long_click_on", false))
			Global.global_pref_package_manager_longclick_on = true;
		else
			Global.global_pref_package_manager_longclick_on = false;

		mPrefs.getBoolean("shared_network", false);

		if(mPrefs.getBoolean("use_png_format", false))
			Global.use_png_format = true;
		else
			Global.use_png_format = false;

		if(mPrefs.getBoolean("keep_images_small", false))
			Global.keep_images_small = true;
		else
			Global.keep_images_small = false;

		if(mPrefs.getBoolean("crop_images_to_frame_guide", false))
			Global.crop_images_to_frame_guide = true;
		else
			Global.crop_images_to_frame_guide = false;

		if(mPrefs.getBoolean("include_meta_data_in_image", true))
			Global.include_meta_data = true;
		else
			Global.include_meta_data = false;

		if(mPrefs.getBoolean("should_autorotate_image", false))
			Global.should_auto_rotate = true;
		else
			Global.should_auto_rotate = false;

		// The harder sticky setting gives a hardness factor of 0.25, otherwise 0.12.
		if(mPrefs.getBoolean("sticky_strength_harder", true))
		{
			Global.global_pref_sticky_strngth_harder_on = true;
			mCaldeRix.setStickyHardnessFactor(.25f);
		}
		else
		{
			Global.global_pref_sticky_strngth_harder_on = false;
			mCaldeRix.setStickyHardnessFactor(.12f);
		}

		// With location on and permission granted, a disconnected manager is connected and the
		// icon shows not fixed; with location off, a connected manager is disconnected and the
		// icon switched off.
		if(mPrefs.getBoolean("embed_location_data", false))
		{
			Global.global_pref_location_service_on = true;
			if (!PermissionsManager.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION))
			{
				PermissionsManager.requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
			}
			else
			{

				if(!MyLocationManager.getInstance().isConnected())
				{
					MyLocationManager.getInstance().connect();
					MyLocationManager.setLocationRequest();
					gpsIcon.setImageResource(R.drawable.gps_icon_not_fixed);
				}
			}
		}
		else
		{
			Global.global_pref_location_service_on = false;
			if (PermissionsManager.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION))
			{

				if(MyLocationManager.getInstance().isConnected())
				{
					MyLocationManager.getInstance().disconnect();
					onConnectionLost();
				}
			}
		}


		final ImageButton changeCamerasButton = (ImageButton) findViewById(R.id.changeCamerasButton);
		// The camera-switch button follows its preference.
		if(mPrefs.getBoolean("keep_front_camera_icon_onscreen", true))
		{
			Global.global_pref_change_camera_icon_onscreen = true;
			changeCamerasButton.setVisibility(View.VISIBLE);
		}
		else
		{
			Global.global_pref_change_camera_icon_onscreen = false;
			changeCamerasButton.setVisibility(View.GONE);
		}
	}


	/**
	 * GPS icon states: on when a location connection is established, off when it is lost or
	 * location is turned off.
	 */
	public void onConnectionEstablished()
	{
		gpsIcon.setImageResource(R.drawable.gps_icon_on);
	}



	public void onConnectionLost()
	{
		gpsIcon.setImageResource(R.drawable.gps_icon_off);
	}




	@Override
	public void generalMessageWindow(int messageType)
	{
		// 7701: never clicked the yellow triangle, 7702: CaldeRix locked, 7703: CaldeRix unlocked
		if (messageType == FIRST_CLICK_YELLOW_TRIANGLE_MESSAGE)
		{
			// The cleared flag is saved as NEVER_CLICKED in onStop.
			neverClickedYellowTriange = false;
			putMessageDialog(getString(R.string.new_feature_header), R.drawable.new_edit_sticky_values_message);
		}
		if(messageType == CALDERIX_MESSAGE_LOCKED) {Utils.toasterLong(grandContext.getString(R.string.calderix_locked));}
		if(messageType == CALDERIX_MESSAGE_UNLOCKED) {Utils.toasterLong(grandContext.getString(R.string.calderix_unlocked));}
	}



	/**
	 * Full-screen message dialog with an optional image; an image id of 0 hides the image.
	 */
	public void putMessageDialog(final String message, final int imagesourceid)
	{
		final AppCompatDialog mDialog = new AppCompatDialog(this, R.style.MyDialog);
		mDialog.setContentView(R.layout.message_dialog);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		mDialog.getWindow().setAttributes(params);


		mDialog.setTitle(message);
		mDialog.setCancelable(true);

		final ImageView mImageView = mDialog.findViewById(R.id.m_image1view);
		if(imagesourceid != 0)
		{
			mImageView.setImageResource(imagesourceid);
			mImageView.setVisibility(View.VISIBLE);
		}
		else
			mImageView.setVisibility(View.GONE);

		Button mOK_button = mDialog.findViewById(R.id.m_okButton);
		mOK_button.setVisibility(View.VISIBLE);
		mOK_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mDialog.cancel();
			}
		});

		mDialog.show();
	}

	/**
	 * CaldeRix reads this to decide whether the first-click message is still due.
	 */
	@Override
	public boolean getNeverClickedYellowTriangle()
	{
		return neverClickedYellowTriange;
	}


	/**
	 * Does nothing when the billing manager was not created.
	 */
	private void requestIabProStatus()
	{
		if (mInAppPurchaseManager != null)
			mInAppPurchaseManager.requestIabStatus();
	}

	/**
	 * Sets the premium flags from the billing query in order: an error means free; otherwise
	 * purchase (type 1), test preference, or free with ads from the result; a running reward
	 * period then gives type 2, and the universal build type 3. Afterwards the pending restore
	 * runs and the UI is refreshed.
	 */
	@Override
	public void onQueryFinished(IabStatusData result)
	{
		if (result.requestError)
		{
			UserStatus.wasIabErrorQuery = true;
			UserStatus.PRO_STATUS = false;
			UserStatus.adsOff = false;
		}
		else
		{
			UserStatus.wasIabErrorQuery = false;

			if (result.isPro)
			{
				UserStatus.PRO_STATUS = true;
				UserStatus.adsOff = true;
				UserStatus.premiumType = 1;
			}
			else
			if (Global.test_pref_premium_activated)
			{
				UserStatus.PRO_STATUS = true;
				UserStatus.adsOff = true;
			}
			else
			{
				UserStatus.PRO_STATUS = false;
				UserStatus.adsOff = result.adsOff;
			}


			if(rewardedPremiumPeriodStillValid())
			{
				UserStatus.PRO_STATUS = true;
				UserStatus.adsOff = true;
				UserStatus.premiumType = 2;
			}
			if (UserStatus.universalVersion)
			{
				UserStatus.PRO_STATUS = true;
				UserStatus.adsOff = true;
				UserStatus.premiumType = 3;
			}
		}

		if(flagRestoreAfterRequest)
		{
			flagRestoreAfterRequest = false;
			restoreSettings(); // this ensures restoring settings is done AFTER requesting status.
		}

		updateUIParameters();
		inflateIabStatus();
	}



	public void onRewardAdLoaded()
	{
		// Announce reward videos on every fourth launch between the 8th and the 15th, for non-premium users only.
		int launch_total = Application.getLaunchesAfterRewVideosIntroduced();
		// Only launch totals 8 and 12 pass all four checks.
		if((launch_total%4 == 0) && (launch_total > 7) && (launch_total < 16) && (!UserStatus.PRO_STATUS))
		{
			showRewardVideoAnnounceDialog();
			try {if (Application.adHelper != null) Application.adHelper.sendTrackerInfo("REWARD DIALOG SHOWN "+ getResources().getString(R.string.app_short_name));} catch(Exception e){}
		}
	}

	/**
	 * Re-applies the body's anamorphic, guide and booster ids through their setters so they match
	 * the current free or premium arrays, sets the wheel to the focal length, and after 50 ms
	 * refreshes the angle and focal length.
	 */
	private void updateUIParameters()
	{

		if (theCameraBody != null)
		{
			setNewAnamorphicIndex(theCameraBody.getAnamorphicID());
			setFrameGuideOverlay(theCameraBody.getFrameGuideAspectRatioID());
			setNewBooster(theCameraBody.getBoosterID());
			updateBooster();
		}

		// mCaldeRix is used without a null check, so it must already be set when the status
		// callbacks arrive.
		mCaldeRix.setCurrentFocusDistance(theFL);


		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				updateViewAngle();
				updateFL_2(theFL);
			}
		}, 50);
	}

	/**
	 * A reward timestamp of 0 means none. After more than an hour the stamp is reset and a
	 * snackbar points to premium: a reward at minute 0 is valid at minute 59 and over at minute
	 * 61.
	 */
	private boolean rewardedPremiumPeriodStillValid()
	{
		long reward_time_stamp = Application.getRewardedPremiumTimeStamp();
		if (reward_time_stamp == 0L)
		{
			return false;
		}

		if (System.currentTimeMillis() - reward_time_stamp > 60 * 60 * 1000)
		{
			Application.setRewardedPremiumTimeStamp(0);
			Utils.snackBarLong_goToPremiumWindow(getString(R.string.rewarded_premium_time_is_over));
			return false;
		}

		return true;

	}

	/**
	 * The restore waits for the status query that this starts.
	 */
	@Override
	public void onIabInitCompletedOK()
	{
		// wasIabErrorInit is only set while mInAppPurchaseManager is still present.
		if (mInAppPurchaseManager != null)
		{
			UserStatus.wasIabErrorInit = false;
		}
		flagRestoreAfterRequest = true;
		requestIabProStatus();
	}

	/**
	 * Without a status to wait for, settings are restored now.
	 */
	@Override
	public void onIabInitCompletedwithERROR()
	{
		if (mInAppPurchaseManager != null)
		{
			UserStatus.wasIabErrorInit = true;
			restoreSettings();
		}
	}

	/**
	 * After a purchase flow the status is queried again.
	 */
	@Override
	public void onPurchaseRequestFinished()
	{
		requestIabProStatus();
	}

	/**
	 * Premium window: buy, go to the universal version, or watch a rewarded video; the video row
	 * is offered only to free users and is disabled when no video is ready.
	 */
	public void showPremiumFeaturesUnlockWindow()
	{
		final AppCompatDialog mDialog = new AppCompatDialog(this, R.style.MyDialog);
		mDialog.setContentView(R.layout.about_premium_features);

		mDialog.setTitle(getString(R.string.unlock_premium_title));
		mDialog.setCancelable(true);

		ImageButton mProceedButton;
		mProceedButton = mDialog.findViewById(R.id.about_premium_proceed_button);
		mProceedButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				try
				{
					// Request code 1001 brings the purchase result to onActivityResult, which
					// passes it to the billing helper.
					mInAppPurchaseManager.mHelper.launchPurchaseFlow((Activity) FullscreenActivity.grandContext, mInAppPurchaseManager.currentPremiumSKU, 1001, mInAppPurchaseManager.mPurchaseFinishedListener, getCurrentDeveloperPayload());
					UserStatus.universalVersion = false;
				} catch (Exception e)
				{
					utils.snackBarLong(getString(R.string.failure_to_purchase));
					requestIabProStatus();
				}

				mDialog.dismiss();

			}
		});

		Button mMoreCamerasButton = mDialog.findViewById(R.id.about_more_cameras_button);
		mMoreCamerasButton.setVisibility(View.VISIBLE);
		mMoreCamerasButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mDialog.dismiss();
				sendTrackerQuestForUniversal(" from Premium Features page");
				showBuyUniversalDialog();
			}
		});

		Button mWatchAdButton = mDialog.findViewById(R.id.watch_ad_button);

		mWatchAdButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mDialog.dismiss();
				if (Application.adHelper != null) Application.adHelper.showGoogleRewardVideo();
			}
		});

		if (!UserStatus.PRO_STATUS)
		{
			mDialog.findViewById(R.id.reward_video_group).setVisibility(View.VISIBLE);
			if (Application.adHelper != null)
				if (Application.adHelper.isGoogleRewardVideoReady())
				{
					mWatchAdButton.setVisibility(View.VISIBLE);
					mWatchAdButton.setClickable(true);
					mWatchAdButton.setActivated(true);
					mWatchAdButton.setEnabled(true);
				}
				else
				{
					mWatchAdButton.setVisibility(View.VISIBLE);
					mWatchAdButton.setClickable(false);
					mWatchAdButton.setActivated(false);
					mWatchAdButton.setEnabled(false);
					mWatchAdButton.setText(R.string.video_ad_not_available);
				}
		}
		else
			mDialog.findViewById(R.id.reward_video_group).setVisibility(View.GONE);


		mDialog.show();
	}

	/**
	 * Payload of purchase_ plus app short name, product id and locale, then the date and time
	 * separated by //.
	 */
	private String getCurrentDeveloperPayload()
	{
		String mDeveloperPayload;

		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		Date date = new Date();
		String date_string = dateFormat.format(date);

		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
		date = new Date();
		String time_string = timeFormat.format(date);

		mDeveloperPayload = "purchase_" + getResources().getString(R.string.app_short_name) + getResources().getString(R.string.monthly_premium_features_product_ID) + Locale.getDefault().toString() +
				"//" +
				date_string +
				"//" +
				time_string;


		return mDeveloperPayload;

	}


// Interacting with Reward Video Mechanism

	public void prolongPremiumPeriod()
	{
		// A watched reward gives premium type 2 from now, and the UI is refreshed with the premium
		// arrays.
		UserStatus.PRO_STATUS = true;
		UserStatus.adsOff = true;
		UserStatus.premiumType = 2;
		Application.setRewardedPremiumTimeStamp(System.currentTimeMillis());

		updateUIParameters();
		inflateIabStatus();
	}

//InappPurchases

	private void inflateIabStatus()
	{
		// A booster id greater than the current items array length resets to booster 0.
		if (theCameraBody.boosterID > getResources().getStringArray(getBoostersItemsArrayID()).length)
			setNewBooster(0);

		// For free users the image folder is checked so pressCapture can tell a fresh install on
		// the first launch.
		if (!UserStatus.PRO_STATUS)
		{
			magicFolderExists = false;
			freshProgram = false;

			try
			{
				magicFolderExists = getImageFolder().exists();
			} catch (Exception e)
			{
			}
		}

		// With ads, the remove-ads text opens the premium window and the banner is started,
		// without delay for an external request; without ads the banner is removed.
		if (!UserStatus.adsOff)
		{
			try
			{
				findViewById(R.id.get_rid_of_ads_textview).setVisibility(View.VISIBLE);
				findViewById(R.id.get_rid_of_ads_textview).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						showPremiumFeaturesUnlockWindow();
					}


				});
			} catch (Exception e)
			{
			}

			RelativeLayout theLayout = this.findViewById(R.id.adLayout);
			View versionTextView = findViewById(R.id.get_rid_of_ads_textview);
			boolean noBannerDelay = mRequestingAppUri != null;
			Application.adHelper.activateAdBanner(theLayout, versionTextView, noBannerDelay);

		} else
		{
			RelativeLayout theLayout = this.findViewById(R.id.adLayout);
			View versionTextView = findViewById(R.id.get_rid_of_ads_textview);

			Application.adHelper.deactivateBannerAd(theLayout, versionTextView);
		}

		// The DOF button is wired after the status is known, since its layout depends on adsOff.
		initDOF_and_settings_Button(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dofLaunch();
			}
		});

	}


	/**
	 * Hint about how to use AF, depending on its current state.
	 */
	private final void showAFEducationalMessage()
	{
		if (AFEnabled)
			utils.snackBarLong(getString(R.string.tap_lock_af));
		else
			utils.snackBarLong(getString(R.string.long_tap_activate_af));

	}




	/**
	 * A 90-degree rotation when auto-rotate is on and the tilt is strictly between -45 and -135
	 * degrees; null otherwise.
	 */
	private Matrix getMatrix()
	{
		if (Global.should_auto_rotate)
		{
			if ((floatingTiltAngle < -45) && (floatingTiltAngle > -135))
			{
				Matrix rotateMatrix = new Matrix();
				rotateMatrix.postRotate(90f);
				return rotateMatrix;
			}
		}

		return null;
	}


	private int getSpecialEffectsArrayID()
	{
		return R.array.special_effects_items;
	}


	// Maps a focal length linearly onto a normalized control value.
	public float FocusLength2val(int fl)
	{
		// fl 7 gives -1, 103 gives 0 and 199 gives 1.
		return 2 * (fl - MIN_FL) / 192f - 1;
	}



	public void blackoutAnimationFinishedCall()
	{
	}

	/**
	 * Returning true keeps an options menu, so onPrepareOptionsMenu can open the custom menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
