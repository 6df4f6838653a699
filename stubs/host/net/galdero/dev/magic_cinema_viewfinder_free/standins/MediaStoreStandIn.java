// Host stand-in for MediaStore (the "media" provider): Robolectric has none. An inserted item is
// kept as a real file at external storage/RELATIVE_PATH/DISPLAY_NAME (as on a device), its content
// Uri is returned, openFile opens it for reading and writing ("r", "w", "rw", ...). The app never
// queries it. Registered by HostStandIns.install.
package net.galdero.dev.magic_cinema_viewfinder_free.standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {

    private final Map<Long, File> files = new HashMap<>();
    private final Map<Long, String> mimeTypes = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The file behind a Uri this provider returned, or null. */
    public synchronized File fileOf(Uri uri) {
        return files.get(ContentUris.parseId(uri));
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        String rel = values != null && values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : Environment.DIRECTORY_PICTURES;
        String name = values != null && values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)
                ? values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : "item_" + id;
        File dir = new File(Environment.getExternalStorageDirectory(), rel);
        dir.mkdirs();
        int dot = name.lastIndexOf('.');
        File file = new File(dir, name);
        for (int n = 1; file.exists(); n++) { // a taken name gets " (n)", as on a device
            file = new File(dir, dot < 0 ? name + " (" + n + ")" : name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        }
        try {
            if (!file.createNewFile()) return null;
        } catch (IOException e) {
            return null;
        }
        files.put(id, file);
        mimeTypes.put(id, values != null ? values.getAsString(MediaStore.MediaColumns.MIME_TYPE) : null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(uri);
        if (file == null) throw new FileNotFoundException("No item at " + uri);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The app never queries the provider: no rows. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Null rather than the empty cursor MediaStore gives, so ContentResolver.query returns
        // null.
        return null;
    }

    @Override
    public synchronized String getType(Uri uri) {
        return mimeTypes.get(ContentUris.parseId(uri));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        File f = files.remove(id);
        mimeTypes.remove(id);
        return f != null && f.delete() ? 1 : 0;
    }

    /** Columns of a kept item are not changed here (the app never updates them). */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // MediaStore would change the row and return 1; this changes nothing and returns 0.
        return 0;
    }
}
