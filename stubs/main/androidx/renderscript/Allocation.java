/*
 * Stand-in for androidx.renderscript (see RenderScript): memory as RenderScript lays it out.
 */
package androidx.renderscript;

import android.graphics.Bitmap;

/**
 * Cells stored x fastest, then y, then z; a 4-byte cell holds R, G, B, A. Bitmaps are read and
 * written through their ARGB ints.
 */
public class Allocation {
    public static final int USAGE_SCRIPT = 0x0001;

    final Type type;
    byte[] data;

    private Allocation(Type type) {
        this.type = type;
        data = new byte[type.count() * type.element.bytes];
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return createTyped(rs, type, USAGE_SCRIPT);
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        rs.validate();
        return new Allocation(type);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        rs.validate();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Allocation a = new Allocation(new Type(Element.RGBA_8888(rs), w, h, 0));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            a.data[4 * i] = (byte) (c >> 16);
            a.data[4 * i + 1] = (byte) (c >> 8);
            a.data[4 * i + 2] = (byte) c;
            a.data[4 * i + 3] = (byte) (c >>> 24);
        }
        return a;
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(byte[] d) {
        // No length check: a short array throws ArrayIndexOutOfBoundsException, where RenderScript
        // throws RSIllegalArgumentException.
        System.arraycopy(d, 0, data, 0, data.length);
    }

    /** Each int goes in as its four bytes, lowest first (little-endian), as on the device. */
    public void copyFromUnchecked(int[] d) {
        for (int i = 0; i < data.length / 4; i++) {
            int c = d[i];
            data[4 * i] = (byte) c;
            data[4 * i + 1] = (byte) (c >> 8);
            data[4 * i + 2] = (byte) (c >> 16);
            data[4 * i + 3] = (byte) (c >>> 24);
        }
    }

    /** Frees the cells; the allocation is not used again. */
    public void destroy() {
        data = null;
    }

    public void copyTo(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (type.element.bytes != 4 || w * h != type.count())
            throw new IllegalArgumentException("Bitmap does not match the allocation");
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (data[4 * i + 3] & 0xff) << 24 | (data[4 * i] & 0xff) << 16
                    | (data[4 * i + 1] & 0xff) << 8 | (data[4 * i + 2] & 0xff);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
