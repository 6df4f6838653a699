package net.galdero.dev.magic_cinema_viewfinder_free.widgers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Composition grids drawn over the preview, inside the frame (the margins set by the overlay).
 * Modes are the rows of special_effects_items: 0 none, 1 rule of thirds, 2 centre cross,
 * 3 thirds and centre.
 */
public class SpecialEffectsView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_THIRDS = 1;
    private static final int MODE_CENTRE = 2;
    private static final int MODE_THIRDS_AND_CENTRE = 3;

    private int mode = MODE_NONE;
    private int sideMargin = 0;
    private int topMargin = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpecialEffectsView(Context context) {
        super(context);
        init();
    }

    public SpecialEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpecialEffectsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        // About 1dp, and never under 1 px on low-density screens.
        paint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setStrongColor(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setStrongColor(boolean strong) {
        // Same white, alpha 0xDD when strong and 0x55 when faint.
        paint.setColor(strong ? 0xDDFFFFFF : 0x55FFFFFF);
        invalidate();
    }

    /** The grid is drawn in the area that leaves side px at left and right and top px above and below. */
    public void setMargins(int side, int top) {
        // Negative margins count as 0.
        sideMargin = Math.max(0, side);
        topMargin = Math.max(0, top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float l = sideMargin, t = topMargin;
        float r = getWidth() - sideMargin, b = getHeight() - topMargin;
        // If the margins meet or cross, there is no area and nothing is drawn. Mode values other
        // than 1..3 also draw nothing.
        if (r <= l || b <= t) return;
        float w = r - l, h = b - t;
        if (mode == MODE_THIRDS || mode == MODE_THIRDS_AND_CENTRE) {
            for (int i = 1; i <= 2; i++) {
                // For w = 300 at l = 30, the vertical lines fall at x = 130 and 230.
                canvas.drawLine(l + w * i / 3f, t, l + w * i / 3f, b, paint);
                canvas.drawLine(l, t + h * i / 3f, r, t + h * i / 3f, paint);
            }
        }
        if (mode == MODE_CENTRE || mode == MODE_THIRDS_AND_CENTRE) {
            // The arm is 1/12 of the shorter side, so the cross spans 1/6 of it: a 600x400 area
            // gives arms of 33.3 px.
            float cx = l + w / 2f, cy = t + h / 2f, arm = Math.min(w, h) / 12f;
            canvas.drawLine(cx - arm, cy, cx + arm, cy, paint);
            canvas.drawLine(cx, cy - arm, cx, cy + arm, paint);
        }
    }
}
