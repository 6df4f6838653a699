package net.galdero.dev.magic_cinema_viewfinder_free.luts;

import android.graphics.Bitmap;

import java.io.Serializable;

/** An imported LUT: its name ("prefix__title__file") and its strip, kept as pixels to be serializable. */
public class CustomLUTObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final int width;
    private final int height;
    private final int[] pixels;
    /**
     * Bitmap is not Serializable, so only the pixel array is stored; after deserialization this
     * field is null until getLUTbitmap rebuilds it.
     */
    private transient Bitmap bitmap;

    public CustomLUTObject(String name, Bitmap lut) {
        this.name = name;
        width = lut.getWidth();
        height = lut.getHeight();
        pixels = new int[width * height];
        lut.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap = lut;
    }

    /** The title from the file, or the file name when the title is empty. */
    public String getShortName() {
        // The limit of 3 keeps a file name containing "__" whole: "p__Warm__a__b.cube" gives title
        // "Warm" and file "a__b.cube".
        String[] parts = name.split("__", 3);
        if (parts.length < 3) return name;
        return parts[1].length() > 0 ? parts[1] : parts[2];
    }

    public Bitmap getLUTbitmap() {
        // Built lazily from the pixels kept at construction.
        if (bitmap == null) bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }
}
