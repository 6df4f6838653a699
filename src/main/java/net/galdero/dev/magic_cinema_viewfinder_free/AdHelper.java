/*
 * Runs Google Mobile Ads for users without pro status: the constructor reads ad unit ids from
 * resources into static fields, initializes MobileAds and starts loading a rewarded video whose
 * callbacks come back to this object. The host activity then drives the main banner through
 * activateAdBanner and deactivateBannerAd, and both the main and DOF banners through onPause,
 * onResume and onDestroy. The static myResources is shared with the static getAdRequest; onDestroy
 * clears it and onResume restores it. Reward and load callbacks cast mContext to
 * FullscreenActivity, so the helper must be built with that activity as its context.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdHelper implements RewardedVideoAdListener {

    public static final int BANNER_DELAY_MILLIS = 22000;
    public static final boolean GoogleRewardVideoEnabled = true;
    static final int PF_Undefined = -1, PF_Initiated = 500, PF_Received = 501, PF_Completed = 502;
    public static final boolean OneAudienceEnabled = false;
    public static final boolean FacebookEnabled = false;
    public static final boolean GoogleInterstitialEnabled = true;
    public static final boolean BatMobiBannersEnabled = false;
    public static boolean PollfishEnabled = false;
    public static final String TAG = "AdHelper";

    AmazonAds mAmazonAds;
    /**
     * Static so that getAdRequest can build requests without an instance; it is null before the
     * first free-user construction and after onDestroy.
     */
    static Resources myResources;
    private RewardedVideoAd mRewardedVideoAd;
    private static boolean isBATfinished = false;
    public static String DEVELOPERS_DEVICE_ID;
    /**
     * Filled by each free-user constructor; an instance built for a pro user leaves whatever an
     * earlier instance stored, or null.
     */
    private static String INTERISTITIAL_AD_UNIT_ID;
    private static String AD_UNIT_ID;
    private static String DOF_AD_UNIT_ID;
    private static String POLLFISH_KEY_ID;

    boolean newRewardVideoPreloaded = false;

    Runnable amazReloadBannerRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    Context mContext;
    Handler handlAmaz;
    private AdView adView; //google banner
    private AdView dof_adView;
    private InterstitialAd googleInterstitial;

    int facebookCounter = 0;
    /**
     * Runs as a field initializer, before the constructor body sets mContext, so the launches
     * lookup fails and falls back to 4, which yields 4.
     */
    private int faceBookInterstitialFrequency = calculateInitialFaceBookInterstitialFrequency();
    boolean interstitialAttemptActive = false;

    public void _initPollfish() {
        if (PollfishEnabled) {}
    }

    /**
     * new Handler() binds to the Looper of the thread constructing AdHelper, so the helper must be
     * created on a thread that has one, such as the main thread.
     */
    private Handler bmHandler = new Handler();

    public AdHelper(Context mContext, Handler handlAmaz) {
        // Returning here leaves mContext, mAmazonAds and mRewardedVideoAd null; the other methods
        // guard on PRO_STATUS or on null before touching them.
        if (UserStatus.PRO_STATUS) {
            return;
        }
        this.mContext = mContext;
        this.handlAmaz=handlAmaz;
        myResources = mContext.getResources();
        INTERISTITIAL_AD_UNIT_ID=myResources.getString(R.string.interstitial_ad_id);
        AD_UNIT_ID=myResources.getString(R.string.banner_ad_id);
        DOF_AD_UNIT_ID=myResources.getString(R.string.dof_banner_ad_id);
        DEVELOPERS_DEVICE_ID=myResources.getString(R.string.developers_device_id);

        this.mAmazonAds = new AmazonAds(false);
        mAmazonAds.enabled();
        // Initialization comes before the rewarded instance is fetched, and the listener is set
        // before loadAd, so the first load result reaches this object.
        MobileAds.initialize(mContext, myResources.getString(R.string.mobile_ads_id));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        // Each load builds a fresh AdRequest with no test devices, unlike getAdRequest.
        mRewardedVideoAd.loadAd(myResources.getString(R.string.reward_video_ad_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewarded(RewardItem reward) {
        //user watched the ad in order to get the premium period prolonged
        prolongThePremiumPeriod();
        // The tracker call sits in its own try so that a failure here, such as myResources being
        // null after onDestroy, cannot undo the prolonged period granted just above.
        try {
            sendTrackerInfo("REWARD WATCHED " + myResources.getString(R.string.app_short_name));
        } catch (Exception e) {
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A shown video is spent: the next one is loaded for the next offer.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        ((FullscreenActivity) mContext).onRewardAdLoaded();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }


    /**
     * Returns false for pro users, and whenever mRewardedVideoAd is null: a helper built while
     * PRO_STATUS was set has none, even after the status has turned free.
     */
    public boolean isGoogleRewardVideoReady() {
        if (UserStatus.PRO_STATUS) {
            return false;
        }
        if(GoogleRewardVideoEnabled==false) return false;
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) return true;
        else return false;
    }


    public void showGoogleRewardVideo() {
        // When no video is loaded nothing happens; the activity learns readiness through
        // onRewardAdLoaded.
        if (isGoogleRewardVideoReady()) {
            mRewardedVideoAd.show();
        }
    }

    private void initGoogleInterstitial() {
        if (UserStatus.PRO_STATUS || GoogleInterstitialEnabled == false) {
            return;
        }
        googleInterstitial = new InterstitialAd(mContext);
        googleInterstitial.setAdUnitId(INTERISTITIAL_AD_UNIT_ID);
        // Reloading on close keeps an interstitial ready for the next show.
        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        if (UserStatus.PRO_STATUS) {
            return;
        }
        // Any failure, including googleInterstitial not yet created, is swallowed, so no request
        // is sent and nothing is reported.
        try {
            // Test device ids, one literal and three from resources, mark requests from those
            // devices as test traffic.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice(myResources.getString(R.string.developers_device_id_2))
                    .addTestDevice(myResources.getString(R.string.developers_device_id_3))
                    .addTestDevice(DEVELOPERS_DEVICE_ID)
                    .build();
            googleInterstitial.loadAd(adRequest);

        } catch (Exception e) {
        }
    }

    public void deactivateNativeBanner(NativeExpressAdView nativeExpressAdView) {
        if (UserStatus.PRO_STATUS) {
            return;
        }
        // A null view is tolerated; destroy errors are only logged.
        if (nativeExpressAdView != null) {
            try {
                nativeExpressAdView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPollfishServeyReady() {
        return false;
    }

    public void showPollfishSurveyButton() {
    }

    /**
     * Maps the activity's launches count to a value: under 10 gives 4, 10 to 20 gives 3, over 20
     * gives 2; for example 15 launches gives 3, and a failed lookup keeps the default of 4.
     */
    private int calculateInitialFaceBookInterstitialFrequency() {
        int launches=4;
        try {launches=((FullscreenActivity) mContext).launches;} catch (Exception e) {}
        if (launches<10) return 4;
        if (launches>20) {
            return 2;
        } else return 3;
    }

    public void sendTrackerInfo(String userInfo) {
    }

    private void showGoogleIntertitialAndFinishInterstitialAttempt() {
        if (UserStatus.PRO_STATUS) return;

        // Only a loaded interstitial is shown, and only then are the counters reset; otherwise
        // interstitialAttemptActive stays as it was.
        if (googleInterstitial.isLoaded()) {
            if (mContext != null) {
                try {
                    Toast.makeText(mContext, myResources.getString(R.string.sponsored_link_that_helps_this_app_grow), Toast.LENGTH_LONG)
                            .show();
                } catch (Exception e) {
                }
            }
            if (adView != null) {
                // Posting through the banner view delays the show by 800 ms so the toast appears
                // first; without a banner the ad is shown at once.
                adView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            googleInterstitial.show();
                            if (UserStatus.universalVersion == false) {
                                sendTrackerInfo("Ad Facebook FAIL GOOGLE / REPLACED: " + myResources.getString(R.string.app_short_name));
                            }
                        } catch (Exception e) {
                        }

                    }
                }, 800);
            } else {
                try {
                    googleInterstitial.show();
                } catch (Exception e) {
                }
            }
            // Each shown interstitial resets facebookCounter to 0 and raises
            // faceBookInterstitialFrequency by one, for example from 3 to 4.
            facebookCounter = 0;
            faceBookInterstitialFrequency++;
            interstitialAttemptActive = false;

        }

    }

    public static AdRequest getAdRequest() {
        // Returns null for pro users and when myResources is null, so every caller must check the
        // result before loading.
        if (UserStatus.PRO_STATUS) return null;
        if (myResources==null) return null;
        return new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(myResources.getString(R.string.developers_device_id_2))
                .addTestDevice(myResources.getString(R.string.developers_device_id_3))
                .addTestDevice(DEVELOPERS_DEVICE_ID)
                .build();
    }

    private void activateBatMobiBanner(RelativeLayout bannerContainer, Runnable transitionRunnable) {
    }

    public void activateAdBanner(RelativeLayout cont, View getRidOfAdsTextView, boolean noDelay) {

        if (UserStatus.PRO_STATUS) return;
        // mAmazonAds is null when the helper was built for a pro user.
        if (this.mAmazonAds == null) return;
         // The Google banner is scheduled only when the enabled() check on the object built in the
         // constructor returns false.
         if (!this.mAmazonAds.enabled()) {
            // The delay is 7 s, or 0.01 s with noDelay; (long)(0.01f * 1000) gives 10 ms.
            float toSec = 7;
            if (noDelay) toSec = 0.01f;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Deactivated (ads turned off) while waiting: no banner.
                    if (UserStatus.adsOff) return;
                    if (getRidOfAdsTextView != null)
                        getRidOfAdsTextView.setVisibility(View.GONE);
                    activateGoogleBanner(cont);
                }
            }, (long) (toSec * 1000));
        }
    }

    public void __tryFacebookInterstitial() { }

    //creates and loads the Google banner once
    private void activateGoogleBanner(RelativeLayout cont) {
        // Builds the banner once; later calls keep the existing one until deactivateBannerAd sets
        // adView back to null.
        if (adView == null) {
            adView = new AdView(mContext);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AD_UNIT_ID);
            // Clears the container so the new banner replaces whatever it held.
            cont.removeAllViews();
            cont.addView(adView);
            AdRequest adRequest = getAdRequest();
            if (adRequest != null)
                adView.loadAd(adRequest);
        }
    }

    public void deactivateBannerAd(RelativeLayout layout, View mess) {
        // Any null view or destroy error aborts the rest of this block; the error is only logged.
        try {
            isBATfinished = true;
                mess.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
                adView.destroy();
                layout.removeView(adView);
                adView = null;
                layout.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }

        // Repeats the removal and redraw, so the layout is refreshed even when the first block
        // stopped partway.
        try {
            layout.removeView(adView);
            layout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void activateDOFBannerAd(RelativeLayout lay, View getRid, final int launches) {
        if (!UserStatus.adsOff) {

            if (!mAmazonAds.enabled()) {
                // A new AdView is created and added to lay on every call.
                dof_adView = new AdView(mContext);
                dof_adView.setAdSize(AdSize.BANNER);
                dof_adView.setAdUnitId(DOF_AD_UNIT_ID);
                lay.addView(dof_adView);
                AdRequest adRequest = AdHelper.getAdRequest();
                if (adRequest != null) {
                    dof_adView.loadAd(adRequest);
                }

                dof_adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (UserStatus.universalVersion == false) {
                            // launches is captured from the call, so each listener reports the
                            // launch number in which its banner was built.
                            sendTrackerInfo("Ad banner viewed: " +
                                    myResources.getString(R.string.app_short_name) +
                                    " / within launch# " + launches);
                        }
                    }

                });
            }
        } else {
            // With ads off, both the container and the getRid view are hidden and no banner is
            // made.
            lay.setVisibility(View.GONE);
            getRid.setVisibility(View.GONE);
        }

    }

    public void onDismissDOFBanner() {
        // Each step has its own try, so a failure such as a null dof_adView does not skip resuming
        // the main banner.
        try {
            if (!UserStatus.adsOff)
                if (!mAmazonAds.enabled()) {
                    dof_adView.destroy();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!UserStatus.adsOff) {
                mAmazonAds.enabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!UserStatus.adsOff) {
                adView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //getting camera body object from the main activity
    private CameraBody getTheCameraBody() {
        CameraBody cBody = null;
        try {
            // The cast only checks the context type: a non-FullscreenActivity makes it throw, and
            // null is returned; otherwise the static theCameraBody is read.
            FullscreenActivity activity = (FullscreenActivity) mContext;
            cBody = FullscreenActivity.theCameraBody;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cBody;
    }

    public void onDestroy() {
        try {
            isBATfinished = true;

            // Skipped when ads are off; a null adView only logs the exception and the next block
            // still runs.
            if (!UserStatus.adsOff)
                adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rewarded video and the depth-of-field banner hold this activity: released with it.
        try {
            mRewardedVideoAd.destroy(mContext);
            if (dof_adView != null) dof_adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From here getAdRequest returns null until onResume restores the resources.
        myResources = null;
    }

    public void onResume(boolean mainBanner) {
        isBATfinished = false;
        // Restores the resources that onDestroy cleared, so getAdRequest works again.
        if (mContext!= null) myResources=mContext.getResources();
        try {
            // mainBanner selects the main banner; false selects the DOF banner, so each call
            // resumes only one of them.
            if (mainBanner && !UserStatus.adsOff) {
                adView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!mainBanner && !UserStatus.adsOff) {
                dof_adView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void onPause(boolean mainBanner) {
        try {
            // As in onResume, mainBanner picks which single banner is paused.
            if (mainBanner && !UserStatus.adsOff) {
                adView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!mainBanner && !UserStatus.adsOff) {
                dof_adView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    public void prolongThePremiumPeriod() {
        ((FullscreenActivity) mContext).prolongPremiumPeriod();
    }

    private void _initFacebook() {
        if (!FacebookEnabled) {
            return;
        }
    }


    public void activateNativeBanner(NativeExpressAdView adView) {

    }

}
