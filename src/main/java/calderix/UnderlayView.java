/*
 * Paints the scale's background colour and, when enabled, minor tick marks between the host's main
 * marks. thresholdSteps holds scale-value thresholds in row 0 and, in row 1, the tick spacing used
 * from each threshold upward. Drawing starts at the highest threshold that is below the host's
 * current focus distance and already off screen, then steps upward. The host turns each value into
 * a pixel offset from the view centre, and drawing stops once ticks leave the visible range or
 * pass the last threshold.
 */
package calderix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.galdero.filmviewfinder.R;

//This class is an underlay background for the scale.
//It draws the secondary mini scale marks under the main scale
public class UnderlayView extends View {

    /**
     * Set in onSizeChanged; used to centre marks vertically and to mirror them for right
     * alignment.
     */
    int viewWidth, viewHeight;

    int alignmentOfSecondaryScale;
    private static final int STEPS_VALUES_ARRAY = 1;
    private static final int FOCDIST_VALUES_ARRAY = 0;

    private boolean need4SecondaryScale = true;
    private int backColor;

    /**
     * Example: values from 14 up to 30 get a tick every 2, and values from 30 up to 90 every 5;
     * below 7, getScaleStep falls back to 1. The lookups scan row 0 from the end, so it must be
     * ascending, and row 1 needs an entry for each threshold.
     */
    private float[][] thresholdSteps = {
            { 7.0f, 14.0f, 30.0f, 90.0f, 300.0f},
            { 1.0f,  2.0f,  5.0f, 10.0f,  10.0f}};

    CaldeRix hostView;
    Context mContext;


    public UnderlayView(Context context, CaldeRix hostView, int alignment) {
        super(context);

        alignmentOfSecondaryScale = alignment;
        mContext = context;
        this.backColor = context.getResources().getColor(R.color.calderixWheelBackground);

        this.hostView = hostView;

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null || canvas.getHeight() < 1) {
            return;
        }
        canvas.drawColor(backColor);
        if (!need4SecondaryScale) return;

        // Any failure while drawing ticks is swallowed, leaving just the background for that
        // frame.
        try {
            drawMiniScaleNew(canvas);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    private void drawMiniScaleNew(Canvas canvas) {
        float thresholdScaleValue;
        float fDistance;
        boolean firstMarkIsOnScreen = false;


        thresholdScaleValue = getThresholdValue(findHighestUnseenThresholdValueIndex(hostView.getCurrFocusDistance()));
        // The bound is inclusive, so a tick at the last threshold (300 by default) is still drawn.
        while (thresholdScaleValue <= getThresholdLimit()) {

            fDistance = hostView.getLinearDeltaForScaleValue(thresholdScaleValue);
            //Stops once marks have been drawn and the next one leaves the visible range
            if (!hostView.inRange(fDistance) && firstMarkIsOnScreen) {
                break;
            }
            if (hostView.inRange(fDistance)) {
                firstMarkIsOnScreen = true;
                drawSecondaryMark(canvas, (hostView.getRealDeltaInPixels(hostView.getLinearDeltaForScaleValue(thresholdScaleValue))));
            }

            thresholdScaleValue += getScaleStep(thresholdScaleValue);
        }
    }


    /**
     * Example with density 2 and a view 400 px wide: the mark is 32 px long and starts 48 px from
     * the left; for right alignment it runs from 400 - 48 - 32 = 320 to 352.
     */
    private void drawSecondaryMark(Canvas canvas, float pos) {
        Paint p = new Paint();
        p.setColor(mContext.getResources().getColor(R.color.calderixOneScaleColorSecondary));
        p.setStrokeWidth(2 * hostView.screenDensity);
        int offset = (int) (24 * hostView.screenDensity);
        int length = (int) (16 * hostView.screenDensity);
        // Right alignment: the mark is mirrored from the right edge.
        if (alignmentOfSecondaryScale == CaldeRix.ALIGN_RIGHT) {
            offset = viewWidth - offset - length;
        }
        canvas.drawLine(offset, pos + viewHeight / 2, offset + length, pos + viewHeight / 2, p);
    }


    public float[][] getThresholdSteps() {
        return thresholdSteps;
    }

    public void setThresholdSteps(float[][] thresholdSteps) {
        this.thresholdSteps = thresholdSteps;
    }

    private float getThresholdValue(int thresholdIndex) {
        float value = 0;
        try {
            value = thresholdSteps[FOCDIST_VALUES_ARRAY][thresholdIndex];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private float getThresholdLimit() {
        return thresholdSteps[FOCDIST_VALUES_ARRAY][thresholdSteps[FOCDIST_VALUES_ARRAY].length - 1];
    }

    /**
     * Returns the first threshold, counting from the top, that is below scaleValue and maps off
     * screen, so the walk starts just outside the visible range rather than at the bottom
     * threshold; returns 0 when none qualifies.
     */
    private int findHighestUnseenThresholdValueIndex(float scaleValue) {
        for (int i = thresholdSteps[FOCDIST_VALUES_ARRAY].length - 1; i > -1; i--) {
            if (scaleValue > thresholdSteps[FOCDIST_VALUES_ARRAY][i]) {
                float delta = hostView.getLinearDeltaForScaleValue(thresholdSteps[FOCDIST_VALUES_ARRAY][i]);
                if (!hostView.inRange(delta)) {
                    return i;
                }

            }
        }
        return 0;
    }

    /**
     * Picks the step of the highest threshold not above the value. For example, 20 falls under
     * threshold 14 and gets step 2, so the next tick is at 22.
     */
    private float getScaleStep(float scaleValue) {
        for (int i = thresholdSteps[FOCDIST_VALUES_ARRAY].length - 1; i > -1; i--) {
            if (!(scaleValue < thresholdSteps[FOCDIST_VALUES_ARRAY][i])) {
                return thresholdSteps[STEPS_VALUES_ARRAY][i];
            }
        }
        return 1;
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public boolean isNeed4SecondaryScale() {
        return need4SecondaryScale;
    }

    public void setNeed4SecondaryScale(boolean need4SecondaryScale) {
        this.need4SecondaryScale = need4SecondaryScale;

    }

}
