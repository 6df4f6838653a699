/*
 * An AdListener subclass that stores the single AdHelper passed to its constructor.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import com.google.android.gms.ads.AdListener;

class AdHelperAdListener extends AdListener {

    private final AdHelper adHelper;

    AdHelperAdListener(AdHelper adHelper) { this.adHelper = adHelper; }

    @Override
    public void onAdLoaded() {
    }
}
