package net.galdero.dev.magic_cinema_viewfinder_free;

import static net.galdero.dev.magic_cinema_viewfinder_free.Host.drag;
import static net.galdero.dev.magic_cinema_viewfinder_free.Host.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import calderix.CaldeRix;
import calderix.ScaleCalculator;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {

    private ActivityController<FullscreenActivity> controller;

    @Before
    public void setUp() {
        Host.prepare(true);
    }

    @After
    public void tearDown() {
        Global.global_pref_long_click_edit_sticky = true;
        Global.global_pref_prompt_when_editing = true;
    }

    private FullscreenActivity start() {
        controller = Host.start();
        return controller.get();
    }

    private FullscreenActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle(0);
    }

    private static void tap(View w, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(w, MotionEvent.ACTION_DOWN, x, y, t);
        touch(w, MotionEvent.ACTION_UP, x, y, t);
        idle(400);
    }

    private static void longPress(View w) {
        long t = SystemClock.uptimeMillis();
        touch(w, MotionEvent.ACTION_DOWN, w.getWidth() / 2f, w.getHeight() / 2f, t);
        idle(1000);
        touch(w, MotionEvent.ACTION_UP, w.getWidth() / 2f, w.getHeight() / 2f, t);
    }

    /** Offset per px on the main wheel: 2..360 mm spans 5 view heights. */
    private static float perPx(CaldeRix w) {
        ScaleCalculator c = new ScaleCalculator(50f);
        return (c.calculateScaleOffset(2, 2, 360) - c.calculateScaleOffset(360, 2, 360)) / (5f * w.getHeight());
    }

    @Test
    public void dragMovesFocalLengthToValueUnderPointer() {
        FullscreenActivity a = start();
        CaldeRix w = a.mCaldeRix;
        assertEquals("35 mm", text(a, R.id.text));
        String angle = text(a, R.id.viewAngle);
        float frameW = FullscreenActivity.mOverlay.pixelWidth / FullscreenActivity.mOverlay.Xscale;
        ScaleCalculator c = new ScaleCalculator(50f);
        float target = c.calculateScaleOffset(35, 2, 360) - 0.6f; // between the sticky 35 and 50
        float dy = 0.6f / perPx(w);
        long t = SystemClock.uptimeMillis();
        float x = w.getWidth() / 2f, y = w.getHeight() / 2f;
        touch(w, MotionEvent.ACTION_DOWN, x, y, t);
        touch(w, MotionEvent.ACTION_MOVE, x, y + dy / 2, t);
        touch(w, MotionEvent.ACTION_MOVE, x, y + dy, t);
        View big = a.findViewById(R.id.bigCentralDisplay);
        assertEquals(View.VISIBLE, big.getVisibility());
        touch(w, MotionEvent.ACTION_UP, x, y + dy, t);
        float expected = c.calculateFocusDistance(target, 2);
        assertEquals(expected, w.getCurrFocusDistance(), 0.3f);
        String shown = (int) w.getCurrFocusDistance() + " mm";
        assertEquals(shown, text(a, R.id.text));
        assertEquals(shown, ((TextView) big).getText().toString());
        assertTrue(FullscreenActivity.mOverlay.pixelWidth / FullscreenActivity.mOverlay.Xscale < frameW);
        assertNotEquals(angle, text(a, R.id.viewAngle));
        Host.settle();
        assertEquals(View.INVISIBLE, big.getVisibility());
    }

    private static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void longPressEditsStickyValuesKeptAcrossRestart() {
        FullscreenActivity a = start();
        CaldeRix w = a.mCaldeRix;
        assertEquals(20, w.mScaleCalc.getScaleValuesCount());
        assertTrue(w.mScaleCalc.isStickyValue(35f));
        longPress(w);
        assertTrue(w.mScaleCalc.isStickyValue(35f)); // not before the prompt is confirmed
        confirm();
        assertEquals(19, w.mScaleCalc.getScaleValuesCount());
        assertFalse(w.mScaleCalc.isStickyValue(35f));

        a = restart();
        w = a.mCaldeRix;
        assertEquals(19, w.mScaleCalc.getScaleValuesCount());
        assertFalse(w.mScaleCalc.isStickyValue(35f));
        assertEquals(35f, w.getCurrFocusDistance(), 0.01f);
        longPress(w);
        confirm();
        assertEquals(20, w.mScaleCalc.getScaleValuesCount());
        assertEquals(35f, w.mScaleCalc.getScaleValue(12), 0f);
        assertEquals(50f, w.mScaleCalc.getScaleValue(13), 0f);
        a = restart();
        w = a.mCaldeRix;
        assertEquals(35f, w.mScaleCalc.getScaleValue(12), 0f);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        drag(w, 0.6f / perPx(w)); // off the sticky values, with no room for another
        longPress(w);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(20, w.mScaleCalc.getScaleValuesCount());
    }

    @Test
    public void lockStopsDragAndTriangleTapShowsNewFeatureMessage() {
        FullscreenActivity a = start();
        CaldeRix w = a.mCaldeRix;
        float d = w.screenDensity, side = 20 * d;
        tap(w, w.getWidth() - side, side);
        Dialog msg = ShadowDialog.getLatestDialog();
        assertNotNull(msg);
        assertTrue(msg.isShowing());
        assertEquals(a.getString(R.string.new_feature_header), shadowOf(msg).getTitle().toString());
        assertFalse(a.getNeverClickedYellowTriangle());
        msg.dismiss();
        tap(w, w.getWidth() - side, side);
        assertSame(msg, ShadowDialog.getLatestDialog());

        tap(w, side, side);
        assertEquals(a.getString(R.string.calderix_locked), ShadowToast.getTextOfLatestToast());
        drag(w, 200);
        assertEquals(35f, w.getCurrFocusDistance(), 0.01f);
        assertEquals("35 mm", text(a, R.id.text));
        longPress(w);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(w, side, side);
        assertEquals(a.getString(R.string.calderix_unlocked), ShadowToast.getTextOfLatestToast());
        drag(w, 200);
        assertTrue(w.getCurrFocusDistance() > 35f);
        assertEquals((int) w.getCurrFocusDistance() + " mm", text(a, R.id.text));
    }

    private static CaldeRix scale(float min, float start, float max) {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(act);
        CaldeRix w = new CaldeRix(act, min, start, max, 50f, parent, 5, 6);
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 1000);
        return w;
    }

    @Test
    public void offsetsAtRangeEndsAndSnapping() {
        ScaleCalculator c = new ScaleCalculator(50f);
        float[][] ends = {{2, 360}, {1, 32}, {0.5f, 100}};
        for (float[] r : ends) {
            for (float v : r) {
                float off = (float) (50 / Math.pow(v, 0.25));
                assertEquals(off, c.calculateScaleOffset(v, r[0], r[1]), 1e-4f);
                assertEquals(v, c.calculateFocusDistance(off, r[0]), v * 1e-4f);
            }
        }
        assertEquals(Float.POSITIVE_INFINITY, c.calculateFocusDistance(0, 0.5f), 0f);
        assertThrows(IllegalArgumentException.class, () -> c.calculateScaleOffset(1.9f, 2, 360));
        assertThrows(IllegalArgumentException.class, () -> c.calculateFocusDistance(-1, 2));

        CaldeRix fl = scale(2, 55, 360), f = scale(1, 5.6f, 32), dist = scale(0.5f, 2, -1);
        CaldeRix[] wheels = {fl, f, dist};
        for (int i = 0; i < 3; i++) {
            CaldeRix w = wheels[i];
            w.mScaleCalc.emptyStickyList();
            drag(w, -5000);
            assertEquals(ends[i][0], w.getCurrFocusDistance(), 1e-4f);
            assertEquals(c.calculateScaleOffset(ends[i][0], 0, 0), w.getCurrPointerValue(), 1e-3f);
            w.setCurrentFocusDistance(ends[i][0] / 2);
            assertEquals(ends[i][0], w.getCurrFocusDistance(), 1e-4f);
        }
        fl.setCurrentFocusDistance(1000);
        assertEquals(360f, fl.getCurrFocusDistance(), 1e-3f);
        drag(f, 5000);
        assertEquals(32f, f.getCurrFocusDistance(), 1e-3f);
        drag(dist, 5000);
        assertTrue(dist.getCurrPointerValue() < 2); // the DOF dialog's infinity
        assertTrue(dist.getCurrFocusDistance() > 1e5f);

        fl.setCurrentFocusDistance(35);
        fl.mScaleCalc.fillScaleValues();
        float perPx = (c.calculateScaleOffset(2, 2, 360) - c.calculateScaleOffset(360, 2, 360)) / fl.getHeight();
        float dy = (c.calculateScaleOffset(35, 2, 360) - c.calculateScaleOffset(50, 2, 360) - 0.18f) / perPx;
        drag(fl, dy);
        assertEquals(50f, fl.getCurrFocusDistance(), 0f);
        fl.setCurrentFocusDistance(35);
        fl.setStickyHardnessFactor(0.12f);
        drag(fl, dy);
        assertEquals(c.calculateFocusDistance(c.calculateScaleOffset(50, 2, 360) + 0.18f, 2), fl.getCurrFocusDistance(), 0.2f);
    }
}
