package net.galdero.dev.magic_cinema_viewfinder_free;

/** Whether the second ad network is in use; it is fixed when made. */
public class AmazonAds {
    private final boolean mEnabled;

    public AmazonAds(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Returns the flag given to the constructor; it never changes.
     */
    public boolean enabled() {
        return mEnabled;
    }
}
