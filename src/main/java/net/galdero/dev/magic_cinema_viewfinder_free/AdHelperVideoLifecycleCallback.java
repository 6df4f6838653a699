/*
 * A video lifecycle callback bound to one AdHelper; at the end of a video it only runs the base
 * class handling.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import com.google.android.gms.ads.VideoController;

class AdHelperVideoLifecycleCallback extends VideoController.VideoLifecycleCallbacks {
    final private AdHelper adHelper;

    AdHelperVideoLifecycleCallback(AdHelper adHelper) {
        this.adHelper = adHelper;

    }

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
