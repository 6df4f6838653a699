/*
 * Stand-in for androidx.renderscript (see RenderScript): a 3D colour lookup table.
 */
package androidx.renderscript;

/**
 * Maps each RGBA cell through a U8_4 cube indexed x = red, y = green, z = blue, interpolating
 * trilinearly between the eight nearest cube points; alpha is kept from the input.
 */
public class ScriptIntrinsic3DLUT {
    private final RenderScript rs;
    private Allocation lut;

    private ScriptIntrinsic3DLUT(RenderScript rs) {
        this.rs = rs;
    }

    /**
     * The element argument is ignored here; the library's create rejects an element not compatible
     * with U8_4.
     */
    public static ScriptIntrinsic3DLUT create(RenderScript rs, Element e) {
        rs.validate();
        return new ScriptIntrinsic3DLUT(rs);
    }

    public void setLUT(Allocation cube) {
        // This throws a plain IllegalArgumentException; the library throws its own
        // RSIllegalArgumentException for a cube without z.
        if (cube == null || cube.type.z == 0) throw new IllegalArgumentException("LUT must be 3d.");
        lut = cube;
    }

    public void forEach(Allocation ain, Allocation aout) {
        rs.validate();
        if (lut == null) throw new IllegalStateException("No LUT set");
        if (ain.data.length != aout.data.length) throw new IllegalArgumentException("Allocation sizes differ");
        byte[] in = ain.data, out = aout.data, c = lut.data;
        int dx = lut.type.x, dy = Math.max(lut.type.y, 1), dz = lut.type.z;
        for (int p = 0; p < in.length; p += 4) {
            float fr = (in[p] & 0xff) * (dx - 1) / 255f;
            float fg = (in[p + 1] & 0xff) * (dy - 1) / 255f;
            float fb = (in[p + 2] & 0xff) * (dz - 1) / 255f;
            int r0 = (int) fr, g0 = (int) fg, b0 = (int) fb;
            int r1 = Math.min(r0 + 1, dx - 1), g1 = Math.min(g0 + 1, dy - 1), b1 = Math.min(b0 + 1, dz - 1);
            float tr = fr - r0, tg = fg - g0, tb = fb - b0;
            for (int ch = 0; ch < 3; ch++) {
                float v00 = mix(at(c, r0, g0, b0, dx, dy, ch), at(c, r1, g0, b0, dx, dy, ch), tr);
                float v10 = mix(at(c, r0, g1, b0, dx, dy, ch), at(c, r1, g1, b0, dx, dy, ch), tr);
                float v01 = mix(at(c, r0, g0, b1, dx, dy, ch), at(c, r1, g0, b1, dx, dy, ch), tr);
                float v11 = mix(at(c, r0, g1, b1, dx, dy, ch), at(c, r1, g1, b1, dx, dy, ch), tr);
                out[p + ch] = (byte) Math.round(mix(mix(v00, v10, tg), mix(v01, v11, tg), tb));
            }
            out[p + 3] = in[p + 3];
        }
    }

    private static int at(byte[] cube, int x, int y, int z, int dx, int dy, int ch) {
        return cube[4 * ((z * dy + y) * dx + x) + ch] & 0xff;
    }

    private static float mix(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
