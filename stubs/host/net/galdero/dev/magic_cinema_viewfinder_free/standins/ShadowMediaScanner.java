// Host stand-in for the media scanner (android.media.MediaScannerConnection.scanFile): Robolectric's
// shadow only records the paths; this one also calls the completion listener, as the device's
// scanner does, with each path and a content Uri (null when no file is at the path, as on a device).
// Registered for every test by robolectric.properties.
package net.galdero.dev.magic_cinema_viewfinder_free.standins;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {

    private static long sNextId = 1000;

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
        if (callback == null || paths == null) return;
        for (String path : paths) {
            Uri uri = null;
            if (path != null && new File(path).isFile()) {
                synchronized (ShadowMediaScanner.class) {
                    uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), sNextId++);
                }
            }
            // Called at once, on the caller's thread; a device calls back later, on another.
            callback.onScanCompleted(path, uri);
        }
    }
}
