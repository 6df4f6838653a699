/*
 * Stand-in for androidx.renderscript (see RenderScript): NV21 camera frames to RGBA.
 */
package androidx.renderscript;

/** Converts an NV21 byte allocation into a U8_4 allocation whose X and Y give the frame size. */
public class ScriptIntrinsicYuvToRGB {
    private final RenderScript rs;
    private Allocation input;

    private ScriptIntrinsicYuvToRGB(RenderScript rs) {
        this.rs = rs;
    }

    /**
     * The element is ignored in this stub, unlike RenderScript, which builds the intrinsic for it.
     */
    public static ScriptIntrinsicYuvToRGB create(RenderScript rs, Element e) {
        rs.validate();
        return new ScriptIntrinsicYuvToRGB(rs);
    }

    public void setInput(Allocation in) {
        input = in;
    }

    /** NV21: a full Y plane, then one V,U byte pair per 2x2 block, rows of the frame's width. */
    public void forEach(Allocation out) {
        rs.validate();
        int w = out.type.x, h = Math.max(out.type.y, 1);
        byte[] yuv = input.data, o = out.data;
        if (yuv.length < w * h * 3 / 2) throw new IllegalArgumentException("Input is not an NV21 frame of the output's size");
        for (int j = 0; j < h; j++) {
            int uvRow = w * h + (j >> 1) * w;
            for (int i = 0; i < w; i++) {
                int y = 298 * ((yuv[j * w + i] & 0xff) - 16) + 128;
                int uv = uvRow + (i & ~1);
                int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
                int p = 4 * (j * w + i);
                o[p] = clamp((y + 409 * v) >> 8);
                o[p + 1] = clamp((y - 100 * u - 208 * v) >> 8);
                o[p + 2] = clamp((y + 516 * u) >> 8);
                o[p + 3] = (byte) 255;
            }
        }
    }

    private static byte clamp(int c) {
        return (byte) (c < 0 ? 0 : c > 255 ? 255 : c);
    }
}
