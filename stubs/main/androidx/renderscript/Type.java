/*
 * Stand-in for androidx.renderscript (see RenderScript): an allocation's shape.
 */
package androidx.renderscript;

/** An element with up to three dimensions; a dimension of 0 is absent and counts as 1. */
public class Type {
    final Element element;
    final int x, y, z;

    Type(Element element, int x, int y, int z) {
        this.element = element;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    int count() {
        return x * Math.max(y, 1) * Math.max(z, 1);
    }

    public static class Builder {
        private final Element element;
        private int x, y, z;

        public Builder(RenderScript rs, Element e) {
            element = e;
        }

        /**
         * This stub checks X only in create(), unlike RenderScript, whose setX throws below 1.
         */
        public Builder setX(int value) {
            x = value;
            return this;
        }

        public Builder setY(int value) {
            y = value;
            return this;
        }

        public Builder setZ(int value) {
            z = value;
            return this;
        }

        public Type create() {
            if (x < 1 || y < 0 || z < 0) throw new IllegalArgumentException("Bad type dimensions");
            return new Type(element, x, y, z);
        }
    }
}
