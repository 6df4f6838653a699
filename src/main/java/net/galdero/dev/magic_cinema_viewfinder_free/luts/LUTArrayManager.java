package net.galdero.dev.magic_cinema_viewfinder_free.luts;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Collects the triples of a .cube file (red varying fastest, then green, then blue) and turns them
 * into a LUT strip: dim square slices side by side, slice j for blue, row i green, column k red.
 */
public class LUTArrayManager {
    private static int superDimension = -1;
    private static float[] data = new float[0];
    private static int count = 0; // triples added

    public static void init() {
        superDimension = -1;
        data = new float[0];
        count = 0;
    }

    public static void setSuperDimension(int n) {
        superDimension = n;
        long need = 3L * n * n * n;
        // Preallocates only for sizes validate can accept; the cap is 3 * 256^3 = 50,331,648
        // floats. Other sizes leave growth to add. Triples already added are kept.
        if (n > 0 && need <= 3L * 256 * 256 * 256 && data.length < need) {
            float[] grown = new float[(int) need];
            System.arraycopy(data, 0, grown, 0, count * 3);
            data = grown;
        }
    }

    /** Copies the triple: the caller reuses its array. */
    public static void add(float[] rgb) {
        if (count * 3 + 3 > data.length) {
            // Starts at 64 triples (192 floats), then doubles.
            float[] grown = new float[Math.max(3 * 64, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, count * 3);
            data = grown;
        }
        System.arraycopy(rgb, 0, data, count * 3, 3);
        count++;
    }

    /** True for a size of 2..256 with exactly size^3 triples, each value within 0..1. */
    public static boolean validate() {
        int n = superDimension;
        // For n up to 256, n^3 = 16,777,216 still fits an int.
        if (n < 2 || n > 256 || count != n * n * n) return false;
        for (int i = 0; i < count * 3; i++) {
            // Written negated so that NaN also fails.
            if (!(data[i] >= 0f && data[i] <= 1f)) return false;
        }
        return true;
    }

    /** The pixels of a strip of the template's size, resampled (trilinear) from the n-cube. */
    public static int[] getBitmap(Bitmap templateBitmap) {
        int width = templateBitmap.getWidth(), height = templateBitmap.getHeight();
        // The indexing below also needs height == dim, i.e. width = height^2: a 1024x32 template
        // gives 32 slices of 32x32, slice j starting at column j * 32.
        int dim = width / height;
        int[] pixels = new int[width * height];
        float[] c = new float[3];
        for (int j = 0; j < dim; j++) {
            for (int i = 0; i < dim; i++) {
                for (int k = 0; k < dim; k++) {
                    // Grid positions go to 0..1 here and back to the cube's grid in sample, so the
                    // strip and the cube may have different sizes.
                    sample(k / (float) (dim - 1), i / (float) (dim - 1), j / (float) (dim - 1), c);
                    // The values are within 0..1 and the eight weights sum to 1, so each channel
                    // rounds into 0..255.
                    pixels[i * width + j * height + k] = Color.rgb(Math.round(c[0] * 255),
                            Math.round(c[1] * 255), Math.round(c[2] * 255));
                }
            }
        }
        return pixels;
    }

    private static void sample(float r, float g, float b, float[] out) {
        int n = superDimension;
        float x = r * (n - 1), y = g * (n - 1), z = b * (n - 1);
        // The clamp keeps x0 + 1 inside the cube at coordinate 1.0: x = n-1 gives x0 = n-2 and fx
        // = 1, so all the weight falls on the last entry. This needs n >= 2, which validate
        // ensures.
        int x0 = Math.min((int) x, n - 2), y0 = Math.min((int) y, n - 2), z0 = Math.min((int) z, n - 2);
        float fx = x - x0, fy = y - y0, fz = z - z0;
        for (int ch = 0; ch < 3; ch++) {
            float v = 0;
            for (int corner = 0; corner < 8; corner++) {
                int dx = corner & 1, dy = (corner >> 1) & 1, dz = corner >> 2;
                float w = (dx == 1 ? fx : 1 - fx) * (dy == 1 ? fy : 1 - fy) * (dz == 1 ? fz : 1 - fz);
                // Red varies fastest, then green, then blue, the order the triples were added in.
                v += w * data[3 * ((x0 + dx) + (y0 + dy) * n + (z0 + dz) * n * n) + ch];
            }
            out[ch] = v;
        }
    }
}
