/*
 * Stand-in for androidx.renderscript (see RenderScript): the element types RenderScriptManager uses.
 */
package androidx.renderscript;

/** One cell of an allocation: U8 is one byte, U8_4 and RGBA_8888 are the bytes R, G, B, A. */
public class Element {
    final int bytes;

    private Element(int bytes) {
        this.bytes = bytes;
    }

    public static Element U8(RenderScript rs) {
        return new Element(1);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }

    /**
     * Unlike RenderScript, indistinguishable from U8_4.
     */
    public static Element RGBA_8888(RenderScript rs) {
        return new Element(4);
    }
}
