/*
 * Turns camera preview frames into colour-graded bitmaps with RenderScript, and applies the same
 * 3D LUT to single bitmaps. One shared instance owns the RenderScript context, a YUV-to-RGB
 * intrinsic and a 3D LUT intrinsic. Before frames are useful, forwardPreviewSize must size the
 * output buffers and setActiveLUTid must build the LUT cube. Each frame passed to loadIn becomes
 * an AsyncTask on a two-thread pool, which converts the bytes to RGB, maps them through the cube
 * and writes into one of three rotating bitmaps. When the task ends, the filled bitmap is handed
 * to the host Preview on the main thread.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsic3DLUT;
import androidx.renderscript.ScriptIntrinsicYuvToRGB;
import androidx.renderscript.Type;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTManager;

public class RenderScriptManager {
    /**
     * Three output bitmaps are used in turn, so the one just handed to the preview is not written
     * again until two more passes have finished.
     */
    private final int NUM_BITMAPS = 3;
    private Bitmap[] mBitmapsOut;
    private Allocation[] mOutAllocations;
    private Allocation tmpOut;
    private ScriptIntrinsic3DLUT mScriptlut;
    Allocation mAllocCube;
    /**
     * Static, so an instance built by forceRenew replaces the context for every caller; forceRenew
     * finishes and destroys the old context before the replacement is created.
     */
    private static RenderScript mRS;
    private int mCurrentBitmap = 0;
    private RenderScriptTask mLatestTask = null;
    /**
     * Stays false until all buffers for a preview size exist; frame tasks that start earlier give
     * up and return -1.
     */
    private boolean areAllocationsCreated = false;

    private static RenderScriptManager rsManager;
    Context mContext;
    Preview hostPreview;
    int mLUTid = 0;

    private ScriptIntrinsicYuvToRGB theYuvToRGBIntrinsic;

    private RenderScriptManager(Context givenContext, Preview hostPreview) {
        mContext = givenContext;
        this.hostPreview = hostPreview;
        mRS = RenderScript.create(mContext);
        theYuvToRGBIntrinsic = ScriptIntrinsicYuvToRGB.create(mRS, Element.U8_4(mRS));
        mScriptlut = ScriptIntrinsic3DLUT.create(mRS, Element.U8_4(mRS));



        //forwardPreviewSize
        if (hostPreview.getActualPreviewWidth() != 0 && hostPreview.getActualPreviewHeight() != 0) {
            // Sizes the buffers at once when the preview already knows its size; otherwise they
            // wait for a later forwardPreviewSize call.
            forwardPreviewSize(hostPreview.getActualPreviewWidth(), hostPreview.getActualPreviewHeight());
        }

    }

    // check if the WHOLE instance is ready
    public boolean isMRSnull(){
        if ((mRS == null) || (DUAL_THREAD_EXECUTOR == null))return true;
        else return false;
    }

    // forward new values to renderscript manager. CREATE ALLOCATIONS
    public void forwardPreviewSize(int newWidth, int newHeight){
        hostPreview.placePreviewInfo("Forwarded size " + newWidth + " x " + newHeight);
        if (newWidth > 0 && newHeight > 0){
            // Each output bitmap takes width times height times 4 bytes, so at 1920 x 1080 the
            // three of them need about 25 MB, which can exhaust the heap; the error is caught and
            // reported instead of ending the app.
            try {
                createAllocations(newWidth, newHeight);
            }
            catch (java.lang.OutOfMemoryError e){
                ((FullscreenActivity)mContext).totalView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is posted through the activity's view so it is shown from the
                        // main thread; this relies on mContext being a FullscreenActivity.
                        Toast.makeText(mContext, mContext.getString(R.string.LUT_out_of_memory), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

    }

    private void createAllocations(int width, int height) throws java.lang.OutOfMemoryError {
        hostPreview.placePreviewInfo("Allocations for = " + width + " x " + height);
        // Returns without touching the old buffers when RenderScript is missing or a side is zero,
        // so areAllocationsCreated keeps its previous value.
        if (mRS == null || width == 0 || height == 0) return;

        // Create allocations
        mBitmapsOut = new Bitmap[NUM_BITMAPS];
        if (mBitmapsOut == null) throw new OutOfMemoryError();
        for (int i = 0; i < NUM_BITMAPS; i++) {
            mBitmapsOut[i] =
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        mOutAllocations = new Allocation[NUM_BITMAPS];
        for (int i = 0; i < NUM_BITMAPS; i++) {
            // One allocation per bitmap, with the same size and format, so performFilter can copy
            // its result straight into the matching bitmap.
            mOutAllocations[i] = Allocation.createFromBitmap(mRS, mBitmapsOut[i]);
        }

        Type.Builder rgbaType = new Type.Builder(mRS, Element.RGBA_8888(mRS)).setX(width).setY(height);
        // Holds the RGBA result of the YUV conversion between the two script passes; every frame
        // shares it, which is why passes run under one lock.
        tmpOut = Allocation.createTyped(mRS, rgbaType.create(), Allocation.USAGE_SCRIPT);
        areAllocationsCreated = true;
    }

    /**
     * Builds the instance lazily on the first call; if construction throws, null is returned and
     * the next call tries again. While an instance exists, later calls ignore their arguments.
     */
    public static RenderScriptManager getInstance(Context context, Preview preview){

        if (rsManager == null) {
            try {
                rsManager = new RenderScriptManager(context, preview);
            } catch (Exception e) {
                rsManager = null; // can't instantiate RS
            }
        }
        return rsManager;
    }

    public static void forceRenew(Context context, Preview preview){
        if (rsManager != null) {
            // Clearing the static reference first means getInstance builds afresh if the
            // construction below fails.
            rsManager.mContext = null;
            rsManager = null;
            // finish waits for queued RenderScript work before destroy releases the context the
            // old instance used.
            mRS.finish();
            mRS.destroy();
        }
        try {
            rsManager = new RenderScriptManager(context, preview);
        } catch (Exception e) {
            rsManager = null; // can't instantiate RS
        }
    }

    public static final Executor DUAL_THREAD_EXECUTOR;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Numbers threads from 1 in creation order, giving each pool worker a distinct name.
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    // two worker threads for frame processing
    static {
        // Two threads take frames, but the filter passes run one at a time, because they share
        // tmpIn, tmpOut and the LUT script.
        DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, sThreadFactory);
    }

    public void loadIn(byte[] dataIn) {
        // Every frame gets its own task; mLatestTask only keeps a reference to the most recent
        // one.
        mLatestTask = new RenderScriptTask(dataIn);
        mLatestTask.executeOnExecutor(DUAL_THREAD_EXECUTOR);
    }

    private void performFilter(byte[] input, Allocation outAlloc, Bitmap output) {
        if (mRS == null) {
            return;
        }

        // currentLength starts at -1, so the first frame always creates the input allocation.
        // Later frames reuse it until the byte count changes, for example when the preview size
        // changes.
        if (currentLength != input.length){
            tmpIn = getTempAlloc(input.length);
            currentLength = input.length;
        }
        tmpIn.copyFrom(input);
        theYuvToRGBIntrinsic.setInput(tmpIn);
        // The YUV bytes must describe a frame of the size given to createAllocations, since tmpOut
        // has that size and receives the converted RGBA pixels.
        theYuvToRGBIntrinsic.forEach(tmpOut);
        mScriptlut.setLUT(mAllocCube);
        // The second pass maps each RGBA pixel through the current cube into the slot's
        // allocation, and the result is then copied into the slot's bitmap.
        mScriptlut.forEach(tmpOut, outAlloc);
        outAlloc.copyTo(output);

    } //performFilter()

    private Allocation tmpIn;
    int currentLength = -1;
    private Allocation getTempAlloc(int length){
        Type.Builder byteType = new Type.Builder(mRS, Element.U8(mRS)).setX(length);
        return Allocation.createTyped(mRS, byteType.create(), Allocation.USAGE_SCRIPT);
    }


    public Bitmap applyLUT2Bitmap(Bitmap bitmapToApply){
        if (mRS == null) {
            return bitmapToApply;
        }
        // An id of 0 returns the same bitmap object unchanged. Otherwise a new bitmap of the same
        // size and config is returned, and the input is not modified.
        if (mLUTid == 0) return bitmapToApply;
        Allocation iAlloc = Allocation.createFromBitmap(mRS, bitmapToApply);
        Allocation oAlloc = Allocation.createTyped(mRS, iAlloc.getType());
        mScriptlut.setLUT(mAllocCube);
        mScriptlut.forEach(iAlloc, oAlloc);

        Bitmap outBmp = Bitmap.createBitmap(bitmapToApply.getWidth(),
                bitmapToApply.getHeight(), bitmapToApply.getConfig());
        oAlloc.copyTo(outBmp);
        // Both temporary allocations are released here, since each call makes new ones.
        iAlloc.destroy();
        oAlloc.destroy();

        return outBmp;
    }

    public void setActiveLUTid(int cubes_id){
        if (mRS == null) {
            return;
        }
        // The id is stored before the LUT image is found, so if a custom LUT can't be loaded the
        // method returns with the new id while mAllocCube still holds the previous cube.
        mLUTid = cubes_id;
        int dim;
        Bitmap bitmap = null;
        if (LUTManager.isBuiltInLUTId(mLUTid)) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), LUTManager.mLut3D[mLUTid]);
        } else {
            try {
                int customLUTId = LUTManager.convertGeneralIDToCustomLUTId(mLUTid);
                bitmap = LUTManager.getCustomLUTList().getItem(customLUTId).getLUTbitmap();
            } catch (Exception e){
                e.printStackTrace();
                Log.e("RENDERSCRIpT", " error with BITMAP = " + e.getMessage());
            }
            if (bitmap == null) return;
        }

        int[] bitmapCopy = new int[bitmap.getWidth() * bitmap.getHeight()];
        int[] cubeCells = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The cube side is the image width over its height; a 1024 x 32 image gives 32, and the
        // loops then fill 32 x 32 x 32 = 32768 cells, exactly the pixel count.
        dim = bitmap.getWidth() / bitmap.getHeight();

        bitmap.getPixels(bitmapCopy, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int ri;
        int co;
        int red;
        int blue;
        int n = 0;
        // the LUT image holds one square slice per blue level, side by side
        for (int j = 0; j < dim; j++) {
            for (int i = 0; i < dim; i++) {
                for (int k = 0; k < dim; k++) {
                    // Reads row i, column k of slice j, where slice j starts j times the image
                    // height from the left edge; in a 1024 x 32 image, cell (j=2, i=1, k=5) reads
                    // pixel 1 x 1024 + 5 + 64 = 1093.
                    ri = i * bitmap.getWidth() + k + j * bitmap.getHeight();
                    co = bitmapCopy[ri];

                    // swap red and blue, force opaque alpha
                    red = (co & 0xff0000) >> 16;
                    blue = co & 0xff;
                    // Example: 0x80112233 has red 0x11 and blue 0x33, and these lines turn it into
                    // 0xff332211.
                    co = (co & 0x0000ff00) | 0xff000000;
                    co = co | (blue << 16);
                    cubeCells[n] = co | red;
                    n++;
                }
            }
        }

        Type.Builder rgboType = new Type.Builder(mRS, Element.U8_4(mRS));
        rgboType.setX(dim).setY(dim).setZ(dim);
        Type rgbaCube = rgboType.create();

        // Each call makes a new cube allocation that replaces the previous one; copyFromUnchecked
        // writes the packed ints without checking them against the U8_4 element.
        mAllocCube = Allocation.createTyped(mRS, rgbaCube);

        mAllocCube.copyFromUnchecked(cubeCells);
    }

    private class RenderScriptTask extends AsyncTask<Void, Integer, Integer> {

        byte[] inArrays;
        /**
         * Marks that doInBackground got past its early exit, so a cancelled task that never ran a
         * pass does not try to show a result.
         */
        Boolean issued = false;

        public RenderScriptTask(byte[]... params) {
            inArrays = params[0];
        }

        @Override
        protected Integer doInBackground(Void... ignored) {
            // Frames that arrive before the buffers exist, or after cancellation, return -1 so
            // nothing is shown.
            if (isCancelled() || !areAllocationsCreated) {
                return -1;
            }

            issued = true;
            int i;
            // Both worker threads run this method: the slot is taken, filled and advanced under
            // one lock.
            synchronized (RenderScriptManager.this) {
                i = mCurrentBitmap;

                try {
                    performFilter(inArrays, mOutAllocations[i], mBitmapsOut[i]);
                } catch (java.lang.Exception e){
                    // A failed pass shows nothing; the slot keeps its bitmap for the next frame.
                    return -1;
                }

                // Advances only after a successful pass, cycling through slots 0, 1, 2 and back to
                // 0.
                mCurrentBitmap = (mCurrentBitmap + 1) % NUM_BITMAPS;
            }
            return i;
        }

        void updateView(Integer result) {
            if (result != -1) {
                // Runs on the main thread through onPostExecute or onCancelled, and passes on the
                // bitmap of the slot that was just filled.
                hostPreview.outload(mBitmapsOut[result]);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            updateView(result);
        }

        @Override
        protected void onCancelled(Integer result) {
            if (issued) updateView(result);
        }
    }

}
