package inapppurchases;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import net.galdero.dev.magic_cinema_viewfinder_free.Application;
import net.galdero.dev.magic_cinema_viewfinder_free.FullscreenActivity;

/**
 * Stand-in for the app's billing helper and the app store's billing service, neither of which is
 * here. It answers as the store would for a user who bought nothing: set-up succeeds, every status
 * query answers "not purchased, ads on, no error", and a purchase flow ends with nothing bought.
 * Answers arrive asynchronously on the main looper, once Application.adHelper exists (after the
 * activity's first layout). The key it is given stays unused.
 */
public class InAppBillingManager {
    private static final long POLL_MS = 50;
    private static IabStatusData sAnswerForTest;

    public interface IabCallback {
        void onIabInitCompletedOK();
        void onIabInitCompletedwithERROR();
        void onQueryFinished(IabStatusData result);
        void onPurchaseRequestFinished();
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean purchased, String sku);
    }

    public final String currentPremiumSKU = "monthly_premium_features";
    public final IabHelper mHelper = new IabHelper();
    public final OnIabPurchaseFinishedListener mPurchaseFinishedListener = new OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(boolean purchased, String sku) {
            if (mCallback != null) mCallback.onPurchaseRequestFinished();
        }
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IabCallback mCallback;

    public InAppBillingManager(FullscreenActivity activity, String key) {
        mCallback = activity;
        whenReady(new Runnable() {
            @Override
            public void run() {
                mCallback.onIabInitCompletedOK();
            }
        });
    }

    /**
     * Test-only: the host never calls it. Makes every later status query give this answer; null
     * gives back the store's answer for this machine ("not purchased, ads on, no error").
     */
    public static void setAnswerForTest(IabStatusData answer) {
        sAnswerForTest = answer;
    }

    public void requestIabStatus() {
        whenReady(new Runnable() {
            @Override
            public void run() {
                IabStatusData t = sAnswerForTest;
                mCallback.onQueryFinished(t != null ? new IabStatusData(t.isPro, t.adsOff, t.requestError)
                        : new IabStatusData(false, false, false));
            }
        });
    }

    public void onDestroy() {
        mCallback = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Runs the answer on the main looper once Application.adHelper exists; dropped after onDestroy. */
    private void whenReady(final Runnable answer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback == null) return;
                if (Application.adHelper == null) mHandler.postDelayed(this, POLL_MS);
                else answer.run();
            }
        });
    }

    /** The purchase flow: with no store here it never completes a purchase. */
    public class IabHelper {
        private int mPendingRequestCode = -1;
        private OnIabPurchaseFinishedListener mPendingListener;
        private String mPendingSku;

        public void launchPurchaseFlow(Activity activity, String sku, final int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
            mPendingRequestCode = requestCode;
            mPendingListener = listener;
            mPendingSku = sku;
            whenReady(new Runnable() {
                @Override
                public void run() {
                    if (mPendingRequestCode == requestCode) finishPurchase();
                }
            });
        }

        /** True when the result belongs to the pending purchase flow, which then ends unbought. */
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (mPendingRequestCode < 0 || requestCode != mPendingRequestCode) return false;
            finishPurchase();
            return true;
        }

        private void finishPurchase() {
            OnIabPurchaseFinishedListener listener = mPendingListener;
            String sku = mPendingSku;
            mPendingRequestCode = -1;
            mPendingListener = null;
            mPendingSku = null;
            if (listener != null) listener.onIabPurchaseFinished(false, sku);
        }
    }
}
