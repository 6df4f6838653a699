// Registers the host stand-ins that are not shadows: MediaStoreStandIn as the "media" provider.
// The shadows (ShadowPictureCamera, ShadowMediaScanner) are registered for every test by robolectric.properties.
package net.galdero.dev.magic_cinema_viewfinder_free.standins;

import android.provider.MediaStore;

import org.robolectric.Robolectric;

public final class HostStandIns {

    private HostStandIns() {
    }

    /** Registers MediaStore's stand-in for this test (Robolectric forgets providers between tests). */
    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }
}
