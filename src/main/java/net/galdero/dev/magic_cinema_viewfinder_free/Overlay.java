/*
 * Shades everything outside the target cinema camera's frame over the phone's live preview, and
 * places four corner guides around an aspect-ratio guide inside that frame. The constructor slips
 * a shade view in above the camera preview and watches the host's layout. update stores its
 * arguments, measures the preview, derives the scales, margins and guide fractions, then shrinks
 * the preview if needed and redraws. Later size or angle changes replay the stored arguments. The
 * camera body comes from FullscreenActivity and the Camera from Preview; margins and a debug
 * string go back to static fields.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Locale;

/**
 * The frame of the chosen cinema camera inside the phone's preview.
 *
 * Tangents of half-angles: the phone's horizontal one tP_h = tan(indeviceHorViewAngle / 2) / wide
 * (wide: the enabled wide adapter's focal-length factor, e.g. 0.6), its vertical one
 * tP_v = tP_h / getIndeviceAspectRatio(); the target's tT_h = halfWidth * anamorphic / (FL * booster),
 * tT_v = halfWidth / (aspectRatio * FL * booster). Xscale = tP_h / tT_h, Yscale = tP_v / tT_v; the
 * frame spans pixelWidth / Xscale by pixelHeight / Yscale preview px, centred.
 */
@SuppressWarnings("deprecation")
public class Overlay {

    /**
     * Set by Preview when it opens a camera and cleared when it releases that same camera;
     * setDefaultAngle reads the angle from it.
     */
    public Camera mCamera;
    /**
     * Raised by setDefaultAngle when no camera is open yet; Preview.openCamera clears it and calls
     * setDefaultAngle again once its camera is handed over.
     */
    public boolean qNeedToGetDefaultAngle = false;
    public double indeviceHorViewAngle = Math.toRadians(60); // radians, as calibrated (no adapter)
    /**
     * Kept in step with the angle by setAngle; update divides it by the wide adapter factor.
     */
    public double indeviceHalfHorizAngleTan = Math.tan(indeviceHorViewAngle / 2);

    public int pixelWidth, pixelHeight;   // preview size in px
    public float Xscale = 1f, Yscale = 1f; // phone picture span over frame span
    public float Hshift, Vshift;           // crop margin on each side, preview px
    /**
     * Scale applied to the camera_preview view: 1 while the frame fits inside the phone's picture,
     * below 1 when the target sees more than the phone, so the whole frame fits on screen.
     */
    public float visiblePreviewScale = 1f;

    private final Context context;
    private final FrameLayout host;
    private final ShadeView shade;
    private final float density;
    /**
     * Divides the focal length in the target's tangents; setBoosterCoeff keeps it positive.
     */
    private double boosterCoeff = 1;
    private boolean need4FramesGuides = true;
    /**
     * Guide corners as fractions (0 to 1), read through the index getters; the defaults span the
     * whole picture.
     */
    private float tlX = 0f, tlY = 0f, brX = 1f, brY = 1f;
    private final RectF frameRect = new RectF(); // frame on screen, content px
    private final RectF guideRect = new RectF(); // aspect-ratio guide on screen
    /**
     * Set by the first update, so recompute and setAngle can replay lastFL, lastHalfWidth and
     * lastAspectRatio.
     */
    private boolean hasArgs = false;
    private double lastFL, lastHalfWidth, lastAspectRatio;

    public Overlay(Context context, FrameLayout previewWithOverlays) {
        this.context = context;
        this.host = previewWithOverlays;
        density = context.getResources().getDisplayMetrics().density;
        shade = new ShadeView(context);
        // Inserting at the preview's index plus one puts the shade just above the preview. Without
        // a preview the index is -1 and the shade goes to position 0, the bottom of the host.
        View cameraPreview = find(R.id.camera_preview);
        int index = cameraPreview == null ? -1 : host.indexOfChild(cameraPreview);
        host.addView(shade, index + 1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        measurePixels();
        // Only a real change to a positive content size triggers work. The post runs recompute
        // after the current layout pass, because update changes the guides' layout params and the
        // preview's scale.
        host.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                int w = contentWidth(), h = contentHeight();
                if (w > 0 && h > 0 && (w != pixelWidth || h != pixelHeight)) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            recompute();
                        }
                    });
                }
            }
        });
    }

    /**
     * Ids resolve only when the context is an Activity; otherwise preview scaling and the guides
     * are skipped, and only the shade draws.
     */
    private View find(int id) {
        return context instanceof Activity ? ((Activity) context).findViewById(id) : null;
    }

    private int contentWidth() {
        return host.getWidth() - host.getPaddingLeft() - host.getPaddingRight();
    }

    private int contentHeight() {
        return host.getHeight() - host.getPaddingTop() - host.getPaddingBottom();
    }

    /** The preview's size once laid out; before that the screen's (landscape) size. */
    private void measurePixels() {
        int w = contentWidth(), h = contentHeight();
        // Before the first layout the host has no size, so the screen's longer side is taken as
        // width, assuming landscape.
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            w = Math.max(dm.widthPixels, dm.heightPixels);
            h = Math.min(dm.widthPixels, dm.heightPixels);
        }
        // The floor of 1 keeps the divisions in update and getIndeviceAspectRatio from dividing by
        // zero.
        pixelWidth = Math.max(1, w);
        pixelHeight = Math.max(1, h);
    }

    private void recompute() {
        if (hasArgs) {
            update(lastFL, lastHalfWidth, lastAspectRatio, true);
        } else {
            measurePixels();
        }
    }

    private static float addOnAnamorphicIndex() {
        CameraBody b = FullscreenActivity.theCameraBody;
        return (b != null && b.addOnOpticalAdapterAnamorphicIndex > 0) ? b.addOnOpticalAdapterAnamorphicIndex : 1f;
    }

    public void update(double focalLength, double sensorHalfWidth, double aspectRatio, boolean notify) {
        lastFL = focalLength;
        lastHalfWidth = sensorHalfWidth;
        lastAspectRatio = aspectRatio;
        hasArgs = true;
        measurePixels();
        // Invalid input still updates the stored arguments and pixel size, but leaves the scales,
        // margins, guides and drawing as they were.
        if (focalLength <= 0 || sensorHalfWidth <= 0 || aspectRatio <= 0 || boosterCoeff <= 0) return;

        CameraBody body = FullscreenActivity.theCameraBody;
        double anamorphic = body != null ? body.getAnamorphicCoeff() : 1;
        double wide = (body != null && body.wideAdapterLensEnabled) ? body.getWideAdapterLensFactor() : 1;
        // A guide of -1 (no body) or any non-positive value leaves fw and fh at 1, so the guide
        // equals the frame.
        double guide = body != null ? body.frameGuideAspectRatio : -1;

        double tPh = indeviceHalfHorizAngleTan / wide;
        double tPv = tPh / getIndeviceAspectRatio();
        double tTh = sensorHalfWidth * anamorphic / (focalLength * boosterCoeff);
        double tTv = sensorHalfWidth / (aspectRatio * focalLength * boosterCoeff);
        // Example with a 1920x1080 preview, a 60° angle, no adapters, half-width 0.0125, FL 0.05
        // and ar 1.7778: tPh 0.5774, tPv 0.3248, tTh 0.25, tTv 0.1406, so Xscale and Yscale are
        // both 2.309. With FL 0.01, tTh becomes 1.25 and Xscale 0.462.
        Xscale = (float) (tPh / tTh);
        Yscale = (float) (tPv / tTv);

        float indexScale = getIndexScale();
        double frameW = pixelWidth / Xscale, frameH = pixelHeight / Yscale;
        // From the first example: frameW 831.5 gives Hshift (1920 - 831.5) / 2 = 544.2. When the
        // frame is wider than the preview (Xscale 0.462, frameW 4157), Hshift is 0 rather than
        // negative.
        Hshift = (float) Math.max(0, (pixelWidth - frameW) / 2);
        Vshift = (float) Math.max(0, (pixelHeight - frameH) / 2);
        // In the second example visiblePreviewScale is 0.462, so the preview shrinks and the 4157
        // px frame is drawn 1920 px wide.
        visiblePreviewScale = Math.min(1f, indexScale);

        // the guide inside the frame: full width (letterbox) or full height (pillarbox)
        double frameAspect = aspectRatio * anamorphic;
        double fw = 1, fh = 1;
        if (guide > 0) {
            // With frameAspect 1.7778, a 2.39 guide gives fh 0.744 (letterbox); a 1.333 guide
            // gives fw 0.75 (pillarbox).
            if (guide >= frameAspect) fh = frameAspect / guide;
            else fw = guide / frameAspect;
        }
        // fractions of the phone picture when capture crops, of the frame canvas when it pads
        double dx = indexScale >= 1 ? Xscale : 1, dy = indexScale >= 1 ? Yscale : 1;
        // Where the frame lies inside the picture (dx 2.309, fw 1), tlX = 0.5 - 1 / 4.618 = 0.2835
        // of the phone picture. Otherwise dx is 1 and tlX = 0.5 - fw / 2 of the frame.
        tlX = (float) (0.5 - fw / (2 * dx));
        brX = (float) (0.5 + fw / (2 * dx));
        tlY = (float) (0.5 - fh / (2 * dy));
        brY = (float) (0.5 + fh / (2 * dy));

        // Frame and guide rects are centred in the preview's content area, in the scaled size the
        // user sees.
        float dW = (float) (frameW * visiblePreviewScale), dH = (float) (frameH * visiblePreviewScale);
        frameRect.set((pixelWidth - dW) / 2f, (pixelHeight - dH) / 2f, (pixelWidth + dW) / 2f, (pixelHeight + dH) / 2f);
        float gW = (float) (dW * fw), gH = (float) (dH * fh);
        guideRect.set(frameRect.centerX() - gW / 2f, frameRect.centerY() - gH / 2f,
                frameRect.centerX() + gW / 2f, frameRect.centerY() + gH / 2f);

        draw();

        if (notify) {
            // The frame's on-screen left and top are rounded and handed to the activity as
            // margins.
            FullscreenActivity.setSpecialEffectsMargins(Math.round(frameRect.left), Math.round(frameRect.top));
            Application.overlayDebugString = String.format(Locale.US,
                    "FL=%.1f half=%.2f ar=%.3f anam=%.2f boost=%.2f tanP=%.4f/%.4f tanT=%.4f/%.4f X/Y=%.3f/%.3f"
                            + " idx=%.3f shift=%.1f/%.1f px=%dx%d vis=%.3f guide=%.3f,%.3f-%.3f,%.3f",
                    focalLength, sensorHalfWidth, aspectRatio, anamorphic, boosterCoeff, tPh, tPv, tTh, tTv,
                    Xscale, Yscale, indexScale, Hshift, Vshift, pixelWidth, pixelHeight, visiblePreviewScale,
                    tlX, tlY, brX, brY);
        }
    }

    /**
     * Scaling around the view's centre, the default pivot, keeps the shrunk preview centred under
     * frameRect.
     */
    private void draw() {
        View cameraPreview = find(R.id.camera_preview);
        if (cameraPreview != null) {
            cameraPreview.setScaleX(visiblePreviewScale);
            cameraPreview.setScaleY(visiblePreviewScale);
        }
        placeGuides();
        shade.invalidate();
    }

    /** Corners at top-left, top-right, bottom-right, bottom-left, each turned a quarter more. */
    private void placeGuides() {
        int[] ids = {R.id.LeftGuide, R.id.UpperGuide, R.id.RightGuide, R.id.BottomGuide};
        // The corner size is 24 dp, but no more than a quarter of the guide's shorter side and at
        // least 1 px. At density 3 with an 832x468 guide, c = min(72, 117) = 72.
        int c = (int) Math.max(1, Math.min(24 * density, Math.min(guideRect.width(), guideRect.height()) / 4));
        for (int i = 0; i < 4; i++) {
            View g = find(ids[i]);
            if (g == null) continue;
            g.setVisibility(need4FramesGuides ? View.VISIBLE : View.INVISIBLE);
            // Visibility is set even when the guide is empty; only positioning is skipped.
            if (guideRect.isEmpty()) continue;
            if (g instanceof ImageView) ((ImageView) g).setScaleType(ImageView.ScaleType.FIT_XY);
            g.setRotation(90 * i);
            // Corners 0 and 3 sit on the left edge, 1 and 2 at the right edge minus their size; 0
            // and 1 on the top, 2 and 3 at the bottom minus their size.
            int x = Math.round((i == 0 || i == 3) ? guideRect.left : guideRect.right - c);
            int y = Math.round(i < 2 ? guideRect.top : guideRect.bottom - c);
            ViewGroup.LayoutParams lp = g.getLayoutParams();
            if (!(lp instanceof ViewGroup.MarginLayoutParams)) continue;
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            boolean gravityOk = !(lp instanceof FrameLayout.LayoutParams)
                    || ((FrameLayout.LayoutParams) lp).gravity == (Gravity.TOP | Gravity.LEFT);
            // Params are rewritten only when something differs, so an unchanged guide triggers no
            // new layout request.
            if (m.leftMargin != x || m.topMargin != y || m.width != c || m.height != c || !gravityOk) {
                if (lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP | Gravity.LEFT;
                m.width = c;
                m.height = c;
                m.setMargins(x, y, 0, 0);
                g.setLayoutParams(m);
            }
        }
    }

    /**
     * Shows or hides the guides at once, without recomputing the frame.
     */
    public void setNeed4FramesGuides(boolean need) {
        need4FramesGuides = need;
        placeGuides();
    }

    /**
     * Takes effect only at the next update; nothing is recomputed here.
     */
    public void setBoosterCoeff(double coeff) {
        boosterCoeff = coeff > 0 ? coeff : 1;
    }

    public double getBoosterCoeff() {
        return boosterCoeff;
    }

    /** The phone's calibrated horizontal view angle, in degrees. */
    public void setAngle(float degrees) {
        // Also rejects NaN, since each comparison with it is false; a valid angle replays the last
        // update with notify on.
        if (!(degrees > 0 && degrees < 180)) return;
        indeviceHorViewAngle = Math.toRadians(degrees);
        indeviceHalfHorizAngleTan = Math.tan(indeviceHorViewAngle / 2);
        if (hasArgs) update(lastFL, lastHalfWidth, lastAspectRatio, true);
    }

    /** The open camera's own horizontal view angle; asked for again once a camera is there. */
    public void setDefaultAngle() {
        // Without a camera the flag defers the call; if reading the parameters fails, the angle
        // stays as it was.
        if (mCamera == null) {
            qNeedToGetDefaultAngle = true;
            return;
        }
        try {
            setAngle(mCamera.getParameters().getHorizontalViewAngle());
            qNeedToGetDefaultAngle = false;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public double getInDeviceHorAngleRads() {
        return indeviceHorViewAngle;
    }

    public double getHorViewAngle() {
        return Math.toDegrees(indeviceHorViewAngle);
    }

    /** Width over height of the phone's picture, desqueezed by its own anamorphic adapter. */
    public float getIndeviceAspectRatio() {
        // A 1920x1080 preview with an adapter index of 1.33 gives 2.37; with no body or a
        // non-positive index, the factor is 1.
        return addOnAnamorphicIndex() * pixelWidth / Math.max(1, pixelHeight);
    }

    /** min(Xscale, Yscale): 1 or more when the frame lies inside the picture on both axes. */
    public float getIndexScale() {
        // Decides whether update shrinks the preview and which base the guide fractions use.
        return Math.min(Xscale, Yscale);
    }

    public float getHShift() {
        return Hshift;
    }

    public float getVShift() {
        return Vshift;
    }

    public float getTopLeftGuideXIndex() {
        return tlX;
    }

    public float getTopLeftGuideYIndex() {
        return tlY;
    }

    public float getBottomRightGuideXIndex() {
        return brX;
    }

    public float getBottomRightGuideYIndex() {
        return brY;
    }

    /** Darkens what lies outside the frame and outlines it. */
    private class ShadeView extends View {
        private final Paint dark = new Paint();
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

        ShadeView(Context c) {
            super(c);
            dark.setColor(0xA0000000);
            line.setStyle(Paint.Style.STROKE);
            line.setColor(0x99FFFFFF);
            line.setStrokeWidth(Math.max(1f, density));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // An empty rect means update has not yet drawn a frame, so nothing is shaded.
            if (frameRect.isEmpty()) return;
            float w = getWidth(), h = getHeight();
            RectF f = frameRect;
            // Top and bottom bands span the full width; the side bands fill only between the
            // frame's top and bottom, so no area is darkened twice.
            canvas.drawRect(0, 0, w, f.top, dark);
            canvas.drawRect(0, f.bottom, w, h, dark);
            canvas.drawRect(0, f.top, f.left, f.bottom, dark);
            canvas.drawRect(f.right, f.top, w, f.bottom, dark);
            canvas.drawRect(f, line);
        }
    }
}
