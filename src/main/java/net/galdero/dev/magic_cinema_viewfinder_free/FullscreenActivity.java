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

public class FullscreenActivity extends AppCompatActivity implements MySensorManager.OnMySensorChangedListener,
        CaldeRix.onMainUIReady, CaldeRix.additionalCalculationsCallback,
        CaldeRix.generalMessageWindow, InAppBillingManager.IabCallback {

    private static final String DIRECT_EXIF_KEY = "direct_exif_key";

    /**
     * These static fields are shared by every instance of this class, so a newly created activity
     * overwrites the values left by the previous one.
     */
    public static Context grandContext;
    public static Preview preview;
    static CameraBody theCameraBody;

    static Dialog globalDialog;

    static InAppBillingManager mInAppPurchaseManager;

    static View progressGroup;
    /**
     * Standard gravity in m/s².
     */
    public static final float G = 9.81f;
    private static final String TAG = "MainActivity";
    private static ImageButton lastSavedImageButton;
    private static Bitmap smallBitmap;
    private static SpecialEffectsView mSpecialEffectsView;
    public int selfPromoLaunchCount;
    public PermissionsManager permMan;
    int theFL;
    TextView viewAngle;
    TextView wheelValue;
    TextView FLText;
    CaldeRix mCaldeRix;
    CaldeRix focDistScale;
    CaldeRix apertScale;
    TextView bigCentralDisplay;
    TextView bigCentralDisplayAnamorph;
    TextView bigCentralDisplayBooster;
    TextView anamorphicIndex;
    TextView aspectRatioIndex;
    RelativeLayout totalView;
    FrameLayout previewWithOverlaysHostView;
    DOFDialogManager mDOFDialogManager;
    Handler h2;
    public float dpCoeff;
    float delta;
    public float floatingTiltAngle;
    public float floatingPitchAngle;
    RelativeLayout controlPanelView_1_8;
    public boolean expoLockButtonEnabled;

    static MySensorManager theSensorManager;
    private Uri mRequestingAppUri;

    public MaterialDesign mMaterialDesign;

    FrameLayout previewWithOverlaysView;
    /**
     * Null until a file name is assigned.
     */
    private String fileName = null;
    private boolean flagRestoreAfterRequest = false;
    private SettingsBundleList mSettingsBundleList = new SettingsBundleList();

    private boolean extMemory = true;

    static Overlay mOverlay;
    public boolean magicFolderExists;
    public Handler handAmaz = new Handler();
    int frameCount = 1;
    Button captureButton;
    FloatingActionButton fab;

    boolean metricsSpinnerSystemInit;
    Runnable setupLayoutsRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };
    boolean longClickIsPossible = true;
    public float capturePitchAngle;
    public float captureTiltAngle;
    private ImageView autoFocusConfirmationImage;
    private int currentFlashModeID;
    private int currentWBModeID;
    private AppCompatActivity mActivity;
    private FirebaseAnalytics mFirebaseAnalytics;
    ExifWriteExecutor ex;

    private ImageView gpsIcon;
    private int saveCount = 0;
    private boolean settingsRestoredWithPreview = false;
    private boolean safePreviewResume = true;
    int launchesWithNewAF = 0;

    /**
     * Starts at 0 for every instance, unlike the static fields above.
     */
    private int debug_totalDataLines = 0
            ;

    String WB_NOT_DEFINED = "WB not defined";
    /**
     * Null until direct EXIF data is set.
     */
    String directExifDataString = null;

    public boolean freshProgram;

    /**
     * Starts as true for every new instance.
     */
    public boolean isVIP = true;

    public static final String LUT_FILE_TYPE = "lut";
    public static final String LOG_FILE_TYPE = "log";
    public static final String SET_FILE_TYPE = "sets";
    private boolean hasTappedNewFrameGuide = false;

    /**
     * HOURS is 3,600,000 ms. The product fits in an int before it is widened to long.
     */
    static final long HOURS = 1000 * 60 * 60;
    /**
     * MINUTES is 60,000 ms.
     */
    static final long MINUTES = 60 * 1000;
    /**
     * This is the same 3,600,000 ms as HOURS, so the premium period lasts one hour.
     */
    static final long PREMIUM_PERIOD = 1000 * 60 * 60;
    Handler handler2 = new Handler();

    /**
     * These message codes must stay distinct from each other, so that a receiver can tell them
     * apart.
     */
    public static final int FIRST_CLICK_YELLOW_TRIANGLE_MESSAGE = 7701;
    public static final int CALDERIX_MESSAGE_LOCKED = 7702;
    public static final int CALDERIX_MESSAGE_UNLOCKED = 7703;

    public static final int CAPTURE_LAUNCHES_LIMIT = 23;

    ProgressDialog dialog = null;

    public boolean global_critical_permissions_failure = false;

    /**
     * Static, so the value survives activity recreation within the same process. It starts at 0
     * until first set.
     */
    private static long backPressed_timestamp;


    private static final int MAX_FLASH_MODES_NUMBER = 3;

    public static final int MIN_FL = 7;

    public static final int MAX_FL = 199;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_IMAGE_LOSSLESS = 3;

    public static final int BIG_CENTRAL_DELAY = 300;
    public boolean dofWasOpened = false;

    private static final int RATEUS_FIRST_LAUNCH = 2;
    private static final int RATEUS_EVERY_LAUNCHES = 3;
    private int promoMay2016LaunchCount;


    /**
     * Hides the three central overlays first, so they are cleared even when the review check below
     * throws.
     */
    Runnable hideBigCentralDisplay = new Runnable() {
        @Override
        public void run() {
            bigCentralDisplay.setVisibility(View.INVISIBLE);
            bigCentralDisplayBooster.setVisibility(View.INVISIBLE);
            bigCentralDisplayAnamorph.setVisibility(View.INVISIBLE);
            // Any exception from the review check is swallowed here, so it never reaches the
            // thread that runs this Runnable and never leaves the overlays half-updated.
            try {
                if (Application.getNeedsToSendReview())
                {
                    // ask for a review every 20 frames, offset by 10
                    if ((frameCount+10)%20 == 0) {
                        showRateTheApp();
                    }
                }
            }
            catch (Exception e) {
                // ignored
            }
        }
    };

    public int launches;
    TextView focalLength_tv;

    public boolean AFEnabled;

    RelativeLayout caldeRixParent;
    RelativeLayout caldeRixParent2;
    RelativeLayout newControlPanel;
    boolean neverClickedYellowTriange = true;

    public Utils utils;
    private Object semaphoreSafePreviewResume;
}
