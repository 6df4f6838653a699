/*
 * Stand-in for androidx.renderscript, which was never served from a package registry (it only
 * shipped inside Android's build tools). It offers just the members RenderScriptManager calls and
 * does the work in plain Java, synchronously, on the calling thread.
 */
package androidx.renderscript;

import android.content.Context;

/** A RenderScript context; allocations and scripts made with it fail once it is destroyed. */
public class RenderScript {
    private volatile boolean destroyed;

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Every kernel here has finished when its call returns, so only the context is checked. */
    public void finish() {
        validate();
    }

    public void destroy() {
        destroyed = true;
    }

    void validate() {
        // RenderScript itself throws RSInvalidStateException, not IllegalStateException.
        if (destroyed) throw new IllegalStateException("RenderScript context has been destroyed");
    }
}
