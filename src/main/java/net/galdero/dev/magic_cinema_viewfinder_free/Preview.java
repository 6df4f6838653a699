/*
 * Shows the chosen phone camera's live picture and drives that camera for the activity. openCamera
 * picks the largest picture size and a preview size of the same shape, sizes the overlays' area to
 * that shape, hands the camera to the Overlay, and reports readiness on the main thread;
 * releaseCamera undoes this. Each preview frame goes either to the RenderScript LUT manager, whose
 * graded bitmap returns through outload, or, with no surface, through an in-class YUV-to-RGB
 * conversion into the image view. The remaining methods set flash, focus, white balance, exposure
 * lock and zoom, and handle tap-to-focus.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicYuvToRGB;
import androidx.renderscript.Type;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The live camera picture: a SurfaceView the camera draws into, an image view on top for frames
 * the app draws itself (LUT-graded frames, or every frame while there is no surface), and a black
 * view for the capture blackout. The camera opens in onResume without waiting for the surface.
 */
public class Preview extends FrameLayout {
    private final FullscreenActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    private final ImageView frameView;
    private final View blackView;
    /**
     * Passed unchanged to setDisplayOrientation on each opened camera.
     */
    private final int rotation;

    /**
     * Non-null only between openCamera and releaseCamera. Frame, focus and ready callbacks compare
     * against it to drop work for a camera that has since been released or replaced.
     */
    private Camera mCamera;
    private boolean surfaceReady;
    private boolean frontFacing;
    /**
     * Read and written under the preview's lock, so other threads see the latest value.
     */
    private boolean safe;
    /**
     * Gates tap-to-focus and the return to continuous focus after a tap.
     */
    private boolean afOn;
    private int zoom_factor;
    /**
     * Negative means no LUT; any value 0 or above routes frames to RenderScriptManager.
     */
    private int lutId = -1;
    private int pictureWidth, previewWidth, previewHeight;
    private float pictureRatio;
    private int rsImageWidth, rsImageHeight;
    private float mLastTouchX, mLastTouchY;
    /**
     * The manager that last received the preview size; a different instance gets the size again
     * before its first frame.
     */
    private RenderScriptManager rsSized;

    /**
     * Only showFrame uses these, for drawing raw frames while no surface exists; they are rebuilt
     * when the preview size changes.
     */
    private RenderScript frameRS;
    private ScriptIntrinsicYuvToRGB frameYuv;
    private Allocation frameIn, frameOut;
    private Bitmap frameBitmap;

    /** Picture width over the preview view's width: preview pixels times this give picture pixels. */
    public float indexPictureVsPreview = 1f;
    public String previewDebugString;

    public Preview(FullscreenActivity activity, View totalView, int rotation) {
        super(activity);
        this.activity = activity;
        this.rotation = rotation;
        surfaceView = new SurfaceView(activity);
        frameView = new ImageView(activity);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameView.setVisibility(GONE);
        blackView = new View(activity);
        blackView.setBackgroundColor(Color.BLACK);
        blackView.setVisibility(INVISIBLE);
        // Added in stacking order, so blackView covers the self-drawn frames and those cover the
        // surface.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(blackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // the cached blackout belongs to an earlier preview's black view
        MyAnimations.clean();
        // A new start opens the saved camera, and a new preview after a camera switch keeps the
        // zoom: the activity's onStop saved both, and it runs before a switch too.
        SharedPreferences prefs = activity.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
        Global.globalCurrentCameraId = prefs.getInt("currentCameraId", Global.globalCurrentCameraId);
        zoom_factor = prefs.getInt("zoomFactor", 0);
        // Removed again in destroyPreview; it re-fits the overlays' area whenever the host is laid
        // out.
        overlaysHost().addOnLayoutChangeListener(fitOnLayout);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                // The camera may have opened before the surface existed; here it gets attached and
                // its preview restarted.
                if (mCamera != null) {
                    try {
                        mCamera.setPreviewDisplay(holder);
                        mCamera.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With a surface, the camera draws directly, so the self-drawn view is needed only
                // for LUT frames.
                if (lutId < 0) frameView.setVisibility(GONE);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // From now on handleFrame draws frames into frameView itself.
                surfaceReady = false;
            }
        });
    }

    public Camera getCamera() {
        return mCamera;
    }

    public synchronized void setSafe(boolean isSafe) {
        safe = isSafe;
    }

    public synchronized boolean getSafe() {
        return safe;
    }

    public void onResume() {
        openCamera();
    }

    public void onPause() {
        releaseCamera();
    }

    public void continueWithNextCamera() {
        openCamera();
    }

    /**
     * The layout listener is removed first so no later layout re-fits this dead preview. The
     * RenderScript context is destroyed only after the camera has stopped sending frames.
     */
    public void destroyPreview() {
        overlaysHost().removeOnLayoutChangeListener(fitOnLayout);
        releaseCamera();
        frameView.setImageBitmap(null);
        if (frameRS != null) frameRS.destroy();
        frameRS = null;
        frameBitmap = null;
    }

    /** Moves Global.globalCurrentCameraId to the next camera present, wrapping to 0. */
    public static void advanceToNextCameraId() {
        // With 2 cameras, id 1 becomes 0; with none, the id is left alone.
        int n = Camera.getNumberOfCameras();
        if (n > 0) Global.globalCurrentCameraId = (Global.globalCurrentCameraId + 1) % n;
    }

    private void openCamera() {
        // Repeated calls from onResume and continueWithNextCamera do nothing while a camera is
        // open.
        if (mCamera != null) return;
        int n = Camera.getNumberOfCameras();
        // An id saved on a device with more cameras falls back to 0.
        if (Global.globalCurrentCameraId < 0 || Global.globalCurrentCameraId >= n) Global.globalCurrentCameraId = 0;
        final Camera cam;
        try {
            // Zero cameras goes through the same catch as a failed open: a snackbar is shown and
            // mCamera stays null.
            if (n == 0) throw new RuntimeException("no camera");
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Global.globalCurrentCameraId, info);
            frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            cam = Camera.open(Global.globalCurrentCameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Utils.snackBarLong(getContext().getString(R.string.camera_access_error));
            return;
        }
        Camera.Parameters p = cam.getParameters();
        Camera.Size pic = largest(p.getSupportedPictureSizes(), 0f);
        if (pic != null) p.setPictureSize(pic.width, pic.height);
        // A 4000x3000 picture (ratio 1.333) picks the largest 4:3 preview, so the preview and the
        // picture crop alike.
        Camera.Size pre = largest(p.getSupportedPreviewSizes(), pic == null ? 0f : (float) pic.width / pic.height);
        if (pre != null) p.setPreviewSize(pre.width, pre.height);
        // The self-drawn path converts frames as NV21, and handleFrame's width * height * 3 / 2
        // length check matches that format.
        p.setPreviewFormat(ImageFormat.NV21);
        try {
            cam.setParameters(p);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Parameters are read back so the fields hold what the camera accepted, even if
        // setParameters failed.
        p = cam.getParameters();
        pictureWidth = p.getPictureSize().width;
        pictureRatio = pictureWidth / (float) p.getPictureSize().height;
        fitOverlaysToPicture();
        previewWidth = p.getPreviewSize().width;
        previewHeight = p.getPreviewSize().height;
        // Before layout the width is 0; onSizeChanged fills the index in later.
        if (getWidth() > 0) indexPictureVsPreview = pictureWidth / (float) getWidth();
        // Mirrors self-drawn frames for a front camera, matching the mirrored picture the camera
        // shows on its surface.
        frameView.setScaleX(frontFacing ? -1f : 1f);
        previewDebugString = "Preview " + previewWidth + " x " + previewHeight + ", picture " + pictureWidth;

        try {
            cam.setDisplayOrientation(rotation);
            // Without a surface yet, surfaceCreated attaches it later.
            if (surfaceReady) cam.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        cam.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                handleFrame(data, camera);
            }
        });
        cam.startPreview();
        // Assigned only after startPreview; handleFrame ignores any frame whose camera is not
        // mCamera.
        mCamera = cam;
        // Restores the zoom read from the preferences, clamped to this camera's range.
        if (getIsZoomSupported()) updateCameraZoom();

        if (FullscreenActivity.mOverlay != null) {
            FullscreenActivity.mOverlay.mCamera = cam;
            // The flag is cleared before the call. If there is still no camera angle,
            // setDefaultAngle raises it again.
            if (FullscreenActivity.mOverlay.qNeedToGetDefaultAngle) {
                FullscreenActivity.mOverlay.qNeedToGetDefaultAngle = false;
                try {
                    FullscreenActivity.mOverlay.setDefaultAngle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Focus support is read now, while this camera is surely open; the post only uses the
        // result.
        final boolean afSupported = getSupported_focus_values().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the camera was released or replaced before the post ran, the activity is not
                // told about a camera that is gone.
                if (mCamera != cam) return;
                activity.cameraReady_Callback();
                activity.setAFInit(afSupported);
                activity.previewReady_Callback();
            }
        });
    }

    private View overlaysHost() {
        return (View) activity.findViewById(R.id.preview_with_overlays).getParent();
    }

    private final OnLayoutChangeListener fitOnLayout = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            // Posting moves the new layout params out of the current layout pass.
            v.post(new Runnable() {
                @Override
                public void run() {
                    fitOverlaysToPicture();
                }
            });
        }
    };

    /**
     * The overlays' area (preview, frame, guides) takes the picture's shape, centred in its host:
     * the overlay measures the phone's view from it and capture crops the picture by it.
     */
    private void fitOverlaysToPicture() {
        View area = activity.findViewById(R.id.preview_with_overlays), host = (View) area.getParent();
        int w = host.getWidth() - host.getPaddingLeft() - host.getPaddingRight();
        int h = host.getHeight() - host.getPaddingTop() - host.getPaddingBottom();
        if (w <= 0 || h <= 0 || pictureRatio <= 0f) return;
        // A 2000x1000 host with a 4:3 picture gives fw = min(2000, 1333) = 1333 and fh = min(1000,
        // 1500) = 1000, centred.
        int fw = Math.min(w, Math.round(h * pictureRatio)), fh = Math.min(h, Math.round(w / pictureRatio));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) area.getLayoutParams();
        // Returning on unchanged sizes stops the layout this triggers from starting another fit
        // without end.
        if (lp.width == fw && lp.height == fh) return;
        lp.width = fw;
        lp.height = fh;
        lp.gravity = Gravity.CENTER;
        area.setLayoutParams(lp);
    }

    /** The largest size, among those of the given width/height ratio when any has it. */
    private static Camera.Size largest(List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null, bestAny = null;
        if (sizes == null) return null;
        for (Camera.Size s : sizes) {
            // Ties keep the earlier size, since only a strictly larger area replaces the current
            // one.
            if (bestAny == null || s.width * s.height > bestAny.width * bestAny.height) bestAny = s;
            // A ratio of 0 skips the shape test, so only the largest area counts. For ratio
            // 1.7778, 1920x1080 matches within 0.02 but 1440x1080 does not.
            if (ratio > 0f && Math.abs((float) s.width / s.height - ratio) < 0.02f
                    && (best == null || s.width * s.height > best.width * best.height)) best = s;
        }
        return best != null ? best : bestAny;
    }

    private void releaseCamera() {
        if (mCamera == null) return;
        Camera cam = mCamera;
        // mCamera is nulled before stopping, so callbacks still queued for this camera already see
        // it as stale.
        mCamera = null;
        try {
            cam.setPreviewCallback(null);
            cam.stopPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        cam.release();
        // The Overlay's reference is cleared only when it still points at the camera being
        // released.
        if (FullscreenActivity.mOverlay != null && FullscreenActivity.mOverlay.mCamera == cam) FullscreenActivity.mOverlay.mCamera = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && pictureWidth > 0) indexPictureVsPreview = pictureWidth / (float) w;
    }

    // ---- frames

    private void handleFrame(byte[] data, Camera camera) {
        if (data == null || camera != mCamera) return;
        // LUT frames are handed to the manager, which returns a graded bitmap later through
        // outload.
        if (lutId >= 0) {
            RenderScriptManager rs = getRS();
            if (rs != null) {
                if (rs != rsSized) {
                    rs.forwardPreviewSize(previewWidth, previewHeight);
                    rsSized = rs;
                }
                rs.loadIn(data);
                return;
            }
        }
        // Without a surface the camera's picture reaches the screen only through this view.
        if (!surfaceReady && data.length >= previewWidth * previewHeight * 3 / 2) showFrame(data);
    }

    private void showFrame(byte[] data) {
        // The RenderScript context is made once; the bitmap and allocations are rebuilt only when
        // the preview size changes.
        if (frameBitmap == null || frameBitmap.getWidth() != previewWidth || frameBitmap.getHeight() != previewHeight) {
            if (frameRS == null) {
                frameRS = RenderScript.create(getContext());
                frameYuv = ScriptIntrinsicYuvToRGB.create(frameRS, Element.U8_4(frameRS));
            }
            frameBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            frameOut = Allocation.createFromBitmap(frameRS, frameBitmap);
            // The input allocation is sized to the byte array, which must keep that length until
            // the next rebuild.
            frameIn = Allocation.createTyped(frameRS, new Type.Builder(frameRS, Element.U8(frameRS)).setX(data.length).create());
        }
        frameIn.copyFrom(data);
        frameYuv.setInput(frameIn);
        frameYuv.forEach(frameOut);
        frameOut.copyTo(frameBitmap);
        frameView.setImageBitmap(frameBitmap);
        frameView.invalidate();
        frameView.setVisibility(VISIBLE);
    }

    /** Shows a LUT-graded frame from RenderScriptManager over the live picture. */
    public void outload(Bitmap bitmap) {
        // Bitmaps that arrive after the LUT was switched off are ignored.
        if (bitmap == null || lutId < 0) return;
        rsImageWidth = bitmap.getWidth();
        rsImageHeight = bitmap.getHeight();
        frameView.setImageBitmap(bitmap);
        frameView.invalidate();
        frameView.setVisibility(VISIBLE);
    }

    /** The manager serving this preview; a manager left from an earlier preview is renewed. */
    private RenderScriptManager getRS() {
        RenderScriptManager rs = RenderScriptManager.getInstance(getContext(), this);
        // A manager still tied to an earlier preview is renewed for this one.
        if (rs != null && rs.hostPreview != this) {
            RenderScriptManager.forceRenew(getContext(), this);
            rs = RenderScriptManager.getInstance(getContext(), this);
        }
        return rs;
    }

    public boolean isRSinitializedOK() {
        RenderScriptManager rs = getRS();
        return rs != null && !rs.isMRSnull();
    }

    /** A negative id switches the LUT off; its absolute value stays the last chosen LUT. */
    public void setLUTid(int id) {
        lutId = id;
        if (id >= 0) {
            RenderScriptManager rs = getRS();
            if (rs != null) rs.setActiveLUTid(id);
        } else if (surfaceReady) {
            frameView.setVisibility(GONE);
        }
    }

    public Bitmap applyLUT2Bitmap(Bitmap bitmap) {
        // With no LUT or no manager, the same bitmap comes back unchanged.
        if (lutId < 0) return bitmap;
        RenderScriptManager rs = getRS();
        return rs == null ? bitmap : rs.applyLUT2Bitmap(bitmap);
    }

    public void placePreviewInfo(String info) {
        // Appends to the debug text, separated by " // ".
        previewDebugString = previewDebugString == null ? info : previewDebugString + " // " + info;
    }

    public int getActualPreviewWidth() {
        return previewWidth;
    }

    public int getActualPreviewHeight() {
        return previewHeight;
    }

    public int getRsImageWidth() {
        return rsImageWidth;
    }

    public int getRsImageHeight() {
        return rsImageHeight;
    }

    // ---- camera controls

    public List<String> getWhiteBalanceModes() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedWhiteBalance();
    }

    /**
     * Expects an open camera. A missing or unsupported mode throws IllegalArgumentException.
     */
    public void setWhiteBalanceMode(String mode) {
        Camera.Parameters p = mCamera.getParameters();
        List<String> modes = p.getSupportedWhiteBalance();
        if (modes == null || !modes.contains(mode)) throw new IllegalArgumentException("White balance not supported: " + mode);
        p.setWhiteBalance(mode);
        mCamera.setParameters(p);
    }

    /** 0 auto, 1 on, 2 off. */
    public void setFlashMode(int flashId) {
        if (mCamera == null) return;
        // Any id other than 0 or 1 means off.
        String mode = flashId == 0 ? Camera.Parameters.FLASH_MODE_AUTO
                : flashId == 1 ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        Camera.Parameters p = mCamera.getParameters();
        List<String> modes = p.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            p.setFlashMode(mode);
            mCamera.setParameters(p);
        } else if (flashId != 2) {
            Utils.toasterShort(getContext().getString(R.string.flash_mode_not_supported));
        }
    }

    public List<String> getSupported_focus_values() {
        List<String> modes = mCamera == null ? null : mCamera.getParameters().getSupportedFocusModes();
        // An empty list instead of null lets callers use contains directly.
        return modes == null ? Collections.<String>emptyList() : modes;
    }

    /** Continuous-video focus, where the camera has it. */
    public void AFEnable() {
        afOn = true;
        setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    /** Focus stays where it is until AF is enabled again. */
    public void AFDisable() {
        afOn = false;
        setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Returns false without touching the camera when there is none or the mode is unsupported; any
     * running autofocus is cancelled first.
     */
    private boolean setFocusMode(String mode) {
        if (mCamera == null || !getSupported_focus_values().contains(mode)) return false;
        mCamera.cancelAutoFocus();
        Camera.Parameters p = mCamera.getParameters();
        p.setFocusMode(mode);
        mCamera.setParameters(p);
        return true;
    }

    /**
     * Expects an open camera; cameras without exposure lock are left alone.
     */
    public void updateExpoLock(boolean lock) {
        Camera.Parameters p = mCamera.getParameters();
        if (!p.isAutoExposureLockSupported()) return;
        p.setAutoExposureLock(lock);
        mCamera.setParameters(p);
    }

    public boolean getIsZoomSupported() {
        return mCamera != null && mCamera.getParameters().isZoomSupported();
    }

    public void setZoom_factor(int zoom) {
        // Only stored here; updateCameraZoom applies it.
        zoom_factor = zoom;
    }

    public int getZoom_factor() {
        return zoom_factor;
    }

    /** Applies the zoom factor, held within the camera's range. */
    public void updateCameraZoom() {
        if (mCamera == null) return;
        Camera.Parameters p = mCamera.getParameters();
        if (!p.isZoomSupported()) return;
        // The clamped value is stored back, so with a maximum of 60 a factor of 80 becomes 60.
        zoom_factor = Math.max(0, Math.min(zoom_factor, p.getMaxZoom()));
        p.setZoom(zoom_factor);
        mCamera.setParameters(p);
    }

    /** The last tap, measured on screen from the shrunk preview's edge (camera_preview is scaled). */
    public float getmLastTouchX() {
        // Uses the Overlay's scale, so FullscreenActivity.mOverlay must exist.
        return mLastTouchX * FullscreenActivity.mOverlay.visiblePreviewScale;
    }

    public float getmLastTouchY() {
        return mLastTouchY * FullscreenActivity.mOverlay.visiblePreviewScale;
    }

    /**
     * With AF on, a tap focuses on the tapped point and shows the confirmation until focus ends;
     * then continuous focus comes back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN makes this view receive the ACTION_UP that follows.
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP || !afOn || mCamera == null) return super.onTouchEvent(event);
        mLastTouchX = event.getX();
        mLastTouchY = event.getY();
        final Camera cam = mCamera;
        try {
            Camera.Parameters p = cam.getParameters();
            if (p.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
                // Maps the tap to the camera's -1000..1000 area space and clamps it to ±900, so
                // the 200-wide box stays inside. A tap at 750 of 1000 px gives 500 and a box from
                // 400 to 600.
                int x = Math.max(-900, Math.min(900, (int) (mLastTouchX / getWidth() * 2000 - 1000)));
                int y = Math.max(-900, Math.min(900, (int) (mLastTouchY / getHeight() * 2000 - 1000)));
                p.setFocusAreas(Collections.singletonList(new Camera.Area(new Rect(x - 100, y - 100, x + 100, y + 100), 1000)));
                cam.setParameters(p);
            }
            // Focus areas need auto mode; if the camera lacks it, no autofocus is started and no
            // confirmation is shown.
            if (!setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)) return true;
            activity.showAutoFocusConfirm();
            cam.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // Continuous focus returns only if AF is still on and this is still the
                    // current camera.
                    if (afOn && camera == mCamera) setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    // The confirmation stays up 700 ms after focusing ends.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideAutoFocusConfirm();
                        }
                    }, 700);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A failed focus call also hides the confirmation shown before it.
            activity.hideAutoFocusConfirm();
        }
        return true;
    }

    /** Fades a black cover off the preview; the activity hears when it has gone. */
    public void startBlackOutAnimation() {
        Animation blackout = MyAnimations.getBlackOutAnimation(blackView, new Runnable() {
            @Override
            public void run() {
                activity.blackoutAnimationFinishedCall();
            }
        });
        // Without an animation, the black view stays hidden.
        if (blackout == null) return;
        blackView.setVisibility(VISIBLE);
        blackView.startAnimation(blackout);
    }
}
