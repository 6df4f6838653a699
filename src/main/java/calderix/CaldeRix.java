/*
 * A draggable vertical value scale drawn over an UnderlayView, which the constructor adds beneath
 * it in the same RelativeLayout parent. Touches pass through a GestureDetector. Scrolls feed
 * onDrag, which moves an unsnapped raw offset, clamps it between offLow and offHigh, and snaps it
 * to the nearest in-range sticky value when close enough. Long presses add or erase a sticky
 * value, and taps in the two top corners toggle the lock or show a message. Each move updates
 * currOffset and currValue together, notifies the optional listener and redraws both views, and
 * onDraw maps offsets to y positions around the centre line through yOf.
 */
package calderix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import net.galdero.dev.magic_cinema_viewfinder_free.FullscreenActivity;
import net.galdero.dev.magic_cinema_viewfinder_free.Global;
import net.galdero.filmviewfinder.R;

/**
 * Vertical scale ("wheel"): a drag moves the scale under a fixed pointer at the view's vertical
 * centre. Values map to scale offsets through ScaleCalculator (offset = k / value^(1/4)); small
 * values lie below the pointer, large ones above. The pointer snaps to the sticky values of
 * mScaleCalc. An UnderlayView under the scale paints the background and the minor marks.
 */
public class CaldeRix extends View {

    public interface OnScaleMovedListener {
        void onScaleStartedMove(CaldeRix scale);
        void onScaleMoved(CaldeRix scale, float absoluteValue);
        void onScaleFinishedMove(CaldeRix scale);
    }
    public interface onMainUIReady { void onMainUIReadyDetector(); }
    public interface additionalCalculationsCallback { void immediateCalculationAfterPointerMoved(); }
    public interface generalMessageWindow {
        void generalMessageWindow(int messageType);
        boolean getNeverClickedYellowTriangle();
    }

    /**
     * Only this value changes the drawing: with it the spine, marks and labels hug the right edge
     * and the radio circles sit at the left. Any other alignment mirrors them.
     */
    static final int ALIGN_RIGHT = 10;
    static final float INFINITY_END_OFFSET = 1f; // offset of the infinity end when max is -1
    static final float CORNER_CONTROL_DP = 40f;  // lock (top-left) and triangle (top-right) squares

    public ScaleCalculator mScaleCalc;
    public float screenDensity;
    public boolean isLockable = true;

    private final Context mContext;
    private final UnderlayView mUnderlay;
    private final VibrationManager mVibrationManager;
    private final GestureDetector mGestureDetector;
    private final int alignment;
    private final float labelMarginDP; // the last constructor argument: gap between marks and labels
    private final float minValue, maxValue; // maxValue < 0: no upper end (infinity)
    private final float offLow, offHigh;    // offsets of the upper and the lower value end

    /**
     * currOffset is what the pointer shows, snapped or not. rawOffset follows the finger unsnapped
     * during a drag, so leaving a sticky value takes more than stickyHardness of travel past it.
     * currValue is the value at currOffset.
     */
    private float currOffset, rawOffset, currValue;
    /**
     * Holds the index the pointer is snapped to, or -1 when it is not snapped. It is compared in
     * onDrag so vibration fires only on reaching a different sticky value.
     */
    private int snappedIndex = -1;
    private boolean moving, locked, mainUIReadyReported;
    /**
     * fullScreenRollover is how many view heights the whole range from offLow to offHigh spans.
     */
    private float fullScreenRollover = 1f, stickyHardness = 0.25f, strokeWidthDP = 2f;
    /**
     * The value -1 means unset, and the range band is drawn only when auxNear is above 0.
     */
    private float auxNear = -1f, auxFar = -1f;
    private boolean need4EditableList = true, need4Radio = true, need4AuxiliaryRangeDisplay;
    private boolean need4immediateCalculation, need4MainUIadjustment;
    private OnScaleMovedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CaldeRix(Context context, float minValue, float startValue, float maxValue, float focalLengthPowered2,
                    RelativeLayout parent, int alignment, int labelMarginDP) {
        super(context);
        mContext = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.alignment = alignment;
        this.labelMarginDP = labelMarginDP;
        screenDensity = context.getResources().getDisplayMetrics().density;
        mScaleCalc = new ScaleCalculator(focalLengthPowered2);
        // Larger values lie at smaller offsets, so minValue gives the largest offset. Clamping any
        // offset to [offLow, offHigh] therefore keeps the shown value within [minValue, maxValue].
        offHigh = mScaleCalc.calculateScaleOffset(minValue, minValue, maxValue);
        // With no upper end, the infinity end gets a fixed offset instead of one from the
        // calculator.
        offLow = maxValue < 0 ? INFINITY_END_OFFSET : mScaleCalc.calculateScaleOffset(maxValue, minValue, maxValue);
        mVibrationManager = new VibrationManager(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // GestureDetector reports dy as the previous y minus the current y, so it is
                // positive when the finger moves up.
                onDrag(dy);
                return true;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                editStickyValueAtPointer();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onTap(e.getX(), e.getY());
            }
        });
        // This runs before mUnderlay is assigned, which is why invalidateAll tests mUnderlay for
        // null.
        setCurrentFocusDistance(startValue);
        mUnderlay = new UnderlayView(context, this, alignment);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The underlay is added first so that it is drawn beneath this view. Both views fill the
        // parent.
        parent.addView(mUnderlay, lp);
        parent.addView(this, new RelativeLayout.LayoutParams(lp));
    }

    // ---- geometry -------------------------------------------------------------------------

    private float offsetOf(float value) {
        return mScaleCalc.calculateScaleOffset(value, minValue, maxValue);
    }

    private float valueAt(float offset) {
        // Offsets at or beyond the two ends return the end values exactly rather than a calculator
        // result. With no upper end, offsets down to offLow still go through the calculator.
        if (offset >= offHigh) return minValue;
        if (maxValue > 0 && offset <= offLow) return maxValue;
        return mScaleCalc.calculateFocusDistance(offset, minValue);
    }

    private boolean inValueRange(float v) {
        return v >= minValue && (maxValue < 0 || v <= maxValue);
    }

    public float getLinearDeltaForScaleValue(float value) {
        return offsetOf(value) - currOffset;
    }

    public float getRealDeltaInPixels(float linearDelta) {
        // The result scales linearly with the delta. With height 1000, rollover 1 and a range of
        // offHigh − offLow = 4, a delta of 1 gives 250 px; with rollover 2 it gives 500 px.
        return linearDelta * fullScreenRollover * getHeight() / (offHigh - offLow);
    }

    public boolean inRange(float linearDelta) {
        // The pointer sits at the centre, so a delta within half the height is on screen.
        return Math.abs(getRealDeltaInPixels(linearDelta)) <= getHeight() / 2f;
    }

    public float getCurrFocusDistance() { return currValue; }

    /**
     * This returns the pointer's offset, not its value.
     */
    public float getCurrPointerValue() { return currOffset; }

    public void setCurrentFocusDistance(float value) {
        // NaN is ignored and leaves the scale where it was.
        if (Float.isNaN(value)) return;
        float v = Math.max(value, minValue);
        if (maxValue > 0) v = Math.min(v, maxValue);
        float off = offsetOf(v);
        currOffset = rawOffset = Math.max(offLow, Math.min(offHigh, off));
        // currValue keeps the exact requested value unless the offset clamp moved it. For example,
        // with no upper end, a value whose offset falls below INFINITY_END_OFFSET is clamped to
        // offLow, and the value is then recomputed there.
        currValue = off == currOffset ? v : valueAt(currOffset);
        // A programmatic move drops the snap, so the next snap vibrates even on the same sticky
        // value.
        snappedIndex = -1;
        invalidateAll();
    }

    public void setFullScreenRollover(float screens) {
        fullScreenRollover = screens;
        invalidateAll();
    }

    // ---- moving ---------------------------------------------------------------------------

    private void onDrag(float distanceY) {
        // The height test also guards the division by getHeight() in the offset step below.
        if (locked || getHeight() == 0) return;
        if (!moving) {
            moving = true;
            // Starting from currOffset makes a drag begin from a snapped position, not from where
            // the previous finger stopped.
            rawOffset = currOffset;
            if (mListener != null) mListener.onScaleStartedMove(this);
        }
        // A finger moving down (distanceY < 0) pulls the larger values (smaller offsets) to the pointer.
        rawOffset += distanceY * (offHigh - offLow) / (fullScreenRollover * getHeight());
        rawOffset = Math.max(offLow, Math.min(offHigh, rawOffset));
        int nearest = nearestStickyIndex(rawOffset);
        // Snapping is measured in offset units. With the default stickyHardness 0.25, the pointer
        // snaps whenever the raw offset lies within 0.25 of a sticky value's offset.
        if (nearest >= 0 && Math.abs(offsetOf(mScaleCalc.getScaleValue(nearest)) - rawOffset) < stickyHardness) {
            currValue = mScaleCalc.getScaleValue(nearest);
            currOffset = offsetOf(currValue);
            if (nearest != snappedIndex) mVibrationManager.doVibrate();
            snappedIndex = nearest;
        } else {
            currOffset = rawOffset;
            currValue = valueAt(rawOffset);
            snappedIndex = -1;
        }
        // The callback goes to the context, and only when the flag is set and the context
        // implements the interface.
        if (need4immediateCalculation && mContext instanceof additionalCalculationsCallback) {
            ((additionalCalculationsCallback) mContext).immediateCalculationAfterPointerMoved();
        }
        if (mListener != null) mListener.onScaleMoved(this, currValue);
        invalidateAll();
    }

    /** Index of the in-range sticky value whose offset is closest to the given one, or -1. */
    private int nearestStickyIndex(float offset) {
        int best = -1;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < mScaleCalc.getScaleValuesCount(); i++) {
            float v = mScaleCalc.getScaleValue(i);
            // Out-of-range sticky values are skipped, so the pointer never snaps past an end. When
            // no value is in range the result stays -1.
            if (!inValueRange(v)) continue;
            float d = Math.abs(offsetOf(v) - offset);
            // The strict comparison means that on a tie the lower index wins.
            if (d < bestDist) { bestDist = d; best = i; }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector has no callback for the end of a scroll, so the end of a drag is detected
        // here from UP or CANCEL.
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moving) {
            moving = false;
            rawOffset = currOffset;
            if (mListener != null) mListener.onScaleFinishedMove(this);
        }
        // Every event is consumed so that the rest of the gesture keeps arriving here.
        return true;
    }

    private boolean onTap(float x, float y) {
        float size = CORNER_CONTROL_DP * screenDensity;
        // Only a top strip of CORNER_CONTROL_DP counts. At density 2 that is 80 px, and the lock
        // square is tested before the triangle square.
        if (y > size) return false;
        if (isLockable && x <= size) {
            locked = !locked;
            if (mContext instanceof generalMessageWindow) {
                ((generalMessageWindow) mContext).generalMessageWindow(locked
                        ? FullscreenActivity.CALDERIX_MESSAGE_LOCKED : FullscreenActivity.CALDERIX_MESSAGE_UNLOCKED);
            }
            invalidate();
            return true;
        }
        // A triangle tap is consumed only while the context reports that the triangle was never
        // clicked; otherwise it falls through and returns false.
        if (isEditable() && x >= getWidth() - size && mContext instanceof generalMessageWindow
                && ((generalMessageWindow) mContext).getNeverClickedYellowTriangle()) {
            ((generalMessageWindow) mContext).generalMessageWindow(FullscreenActivity.FIRST_CLICK_YELLOW_TRIANGLE_MESSAGE);
            return true;
        }
        return false;
    }

    private boolean isEditable() {
        return need4EditableList && Global.global_pref_long_click_edit_sticky;
    }

    // ---- editing the sticky values ----------------------------------------------------------

    private void editStickyValueAtPointer() {
        // Editing is refused while locked or during a drag, so a long press that turns into a
        // scroll changes nothing.
        if (!isEditable() || locked || moving) return;
        final int index = mScaleCalc.whichStickyValue(currValue);
        // The value is truncated toward zero, so a pointer at 3.7 adds the sticky value 3.
        final float value = (int) currValue;
        // With no sticky value at the pointer and no room for a new one, nothing happens and no
        // dialog appears.
        if (index < 0 && !mScaleCalc.isRoomForNewValue()) return;
        final Runnable edit = new Runnable() {
            @Override
            public void run() {
                if (index >= 0) mScaleCalc.eraseStickyValue(index);
                else mScaleCalc.addElement(mScaleCalc.firstLesserElement(value) + 1, value);
                // The snap is cleared because the index it held may now point at a different
                // value.
                snappedIndex = -1;
                mVibrationManager.doVibrate(40);
                invalidate();
            }
        };
        // Without prompting, the edit runs at once; otherwise only the dialog's OK button runs it.
        if (!Global.global_pref_prompt_when_editing) {
            edit.run();
            return;
        }
        // The label shows the nominal value for an erase and the truncated value for an add.
        String label = formatValue(index >= 0 ? mScaleCalc.getNominalScaleValue(index) : value);
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(index >= 0 ? R.string.calderix_remove_sticky : R.string.calderix_add_sticky, label))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { edit.run(); }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void doExternalVibrate(int ms) {
        mVibrationManager.doVibrate(ms);
    }

    // ---- options --------------------------------------------------------------------------

    public void setOnScaleMovedListener(OnScaleMovedListener listener) {
        mListener = listener;
    }

    public void setStickyHardnessFactor(float factor) {
        stickyHardness = factor;
    }

    public void setNeed4EditableList(boolean b) {
        need4EditableList = b;
        invalidate();
    }

    public void setNeed4Radio(boolean b) {
        need4Radio = b;
        invalidate();
    }

    public void setNeed4AuxiliaryRangeDisplay(boolean b) {
        need4AuxiliaryRangeDisplay = b;
        invalidate();
    }

    public void setNeed4immediateCalculationAfterPointerMoved(boolean b) {
        need4immediateCalculation = b;
    }

    public void setNeed4MainUIadjustmentWhenReady(boolean b) {
        need4MainUIadjustment = b;
    }

    public void setScaleStrokeWidthDP(float dp) {
        strokeWidthDP = dp;
        invalidate();
    }

    public void setNeed4SecondaryScale(boolean b) {
        mUnderlay.setNeed4SecondaryScale(b);
        mUnderlay.invalidate();
    }

    public void setThresholdSteps(float[][] steps) {
        mUnderlay.setThresholdSteps(steps);
        mUnderlay.invalidate();
    }

    public void setAuxiliaryRange(float near, float far) {
        // There is no invalidate here, so the new range appears at the next redraw.
        auxNear = near;
        auxFar = far;
    }

    /** The underlay paints the background, so the scale itself stays transparent over it. */
    @Override
    public void setBackgroundColor(int color) {
        // Routing the colour to the underlay keeps this view transparent, so the marks on it stay
        // visible over the background.
        mUnderlay.setBackColor(color);
        mUnderlay.invalidate();
    }

    public void enableAlternativeMode(float coeff) {
        mScaleCalc.enableAlternativeMode(coeff);
        invalidateAll();
    }

    public void disableAlternativeMode() {
        mScaleCalc.disableAlternativeMode();
        invalidateAll();
    }

    public void initiateDisabledAlternativeMode() {
        mScaleCalc.initiateDisabledAlternativeMode();
    }

    public void setAlternativeArray(java.util.ArrayList<Float> list) {
        mScaleCalc.setAlternativeArray(list);
    }

    private void invalidateAll() {
        invalidate();
        if (mUnderlay != null) mUnderlay.invalidate();
    }

    // ---- layout and drawing ---------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        invalidate();
        // The callback is reported only once, and only after a non-zero height exists. Posting it
        // lets the layout pass finish before the activity adjusts its UI.
        if (need4MainUIadjustment && !mainUIReadyReported && getHeight() > 0 && mContext instanceof onMainUIReady) {
            mainUIReadyReported = true;
            post(new Runnable() {
                @Override
                public void run() {
                    ((onMainUIReady) mContext).onMainUIReadyDetector();
                }
            });
        }
    }

    private float yOf(float offset) {
        // For example, with currOffset 2, height 1000, range 4 and rollover 1, offset 3 maps to y
        // = 500 + 250 = 750, below the pointer, where smaller values lie.
        return getHeight() / 2f + getRealDeltaInPixels(offset - currOffset);
    }

    private static String formatValue(float v) {
        // Whole numbers print without decimals. Otherwise the value is rounded to two places with
        // a dot (Locale.US, so the regexes match), then trailing zeros and a bare dot are cut:
        // 2.50 gives "2.5", and 0.001 gives "0.00", then "0.", then "0".
        if (v == (int) v) return String.valueOf((int) v);
        String s = String.format(java.util.Locale.US, "%.2f", v);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (h == 0) return;
        float d = screenDensity;
        boolean right = alignment == ALIGN_RIGHT;
        float markLen = 40 * d;
        float edge = right ? w : 0;
        float markEnd = right ? w - markLen : markLen;
        // Labels start labelMarginDP beyond the end of the 40 dp marks, on the inner side.
        float labelX = right ? markEnd - labelMarginDP * d : markEnd + labelMarginDP * d;

        if (need4AuxiliaryRangeDisplay && auxNear > 0) {
            // A far limit that is unset, infinite, NaN or above maxValue extends the band to the
            // upper end.
            float farOff = (auxFar < 0 || Float.isInfinite(auxFar) || Float.isNaN(auxFar) || (maxValue > 0 && auxFar > maxValue))
                    ? offLow : offsetOf(Math.max(auxFar, minValue));
            float nearOff = offsetOf(Math.max(auxNear, minValue));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.argb(110, 76, 175, 80));
            // The far limit has the smaller offset, so its y is the band's top edge.
            canvas.drawRect(0, yOf(farOff), w, yOf(nearOff), mPaint);
        }

        // the pointer at the current value, under the marks and labels
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mContext.getResources().getColor(R.color.my_accent));
        mPaint.setStrokeWidth(2 * strokeWidthDP * d);
        canvas.drawLine(0, h / 2f, w, h / 2f, mPaint);

        mPaint.setStrokeWidth(strokeWidthDP * d);
        mPaint.setColor(Color.WHITE);
        // the scale's spine along the aligned edge, between its two ends
        canvas.drawLine(edge, Math.max(0, yOf(offLow)), edge, Math.min(h, yOf(offHigh)), mPaint);
        mPaint.setTextSize(14 * d);
        mPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
        if (maxValue < 0) {
            canvas.drawText(mContext.getString(R.string.infinity_symbol), labelX, yOf(offLow) + 5 * d, mPaint);
        }
        // The filled radio marks the sticky value nearest the pointer, even when the pointer is
        // not snapped to it.
        int radio = need4Radio ? nearestStickyIndex(currOffset) : -1;
        for (int i = 0; i < mScaleCalc.getScaleValuesCount(); i++) {
            float v = mScaleCalc.getScaleValue(i);
            // Marks more than half a height from the pointer are skipped, since they would fall
            // off screen.
            if (!inValueRange(v) || !inRange(offsetOf(v) - currOffset)) continue;
            float y = yOf(offsetOf(v));
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawLine(edge, y, markEnd, y, mPaint);
            // The baseline is 5 dp below the mark so that the text sits roughly centred on it.
            canvas.drawText(formatValue(mScaleCalc.getNominalScaleValue(i)), labelX, y + 5 * d, mPaint);
            if (need4Radio) {
                mPaint.setStyle(i == radio ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(right ? 12 * d : w - 12 * d, y, 5 * d, mPaint);
            }
        }

        mPaint.setStyle(Paint.Style.FILL);
        if (isEditable()) { // yellow triangle, top-right
            Path p = new Path();
            p.moveTo(w - 30 * d, 10 * d);
            p.lineTo(w - 10 * d, 10 * d);
            p.lineTo(w - 20 * d, 28 * d);
            p.close();
            mPaint.setColor(Color.YELLOW);
            canvas.drawPath(p, mPaint);
        }
        if (isLockable) { // padlock, top-left: filled body when locked, shackle lifted when open, a word below
            mPaint.setColor(locked ? Color.YELLOW : Color.LTGRAY);
            mPaint.setStrokeWidth(2 * d);
            mPaint.setStyle(Paint.Style.STROKE);
            float lift = locked ? 0 : 4 * d;
            // The arc sweeps 180° from 180°, which is the top half of the oval, forming the
            // shackle. It is raised 4 dp when unlocked.
            canvas.drawArc(new RectF(14 * d, 8 * d - lift, 26 * d, 24 * d - lift), 180, 180, false, mPaint);
            mPaint.setStyle(locked ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawRect(11 * d, 17 * d, 29 * d, 31 * d, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(8 * d);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(locked ? "LOCKED" : "LOCK", 20 * d, 40 * d, mPaint);
        }
    }
}
