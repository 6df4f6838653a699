/*
 * Drives the launcher activity's focal-length wheel with touch events sent straight to the view,
 * then checks the shown text, the frame overlay and the list of sticky values. Each test starts
 * the activity through Host after setUp's Host.prepare(true). The touch helpers run Robolectric's
 * paused main looper after each event, so delayed work such as the long-press timeout can fire.
 * restart tears the activity down and starts a new one, so what survives it is kept outside the
 * activity instance.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static net.galdero.dev.magic_cinema_viewfinder_free.Host.drag;
import static net.galdero.dev.magic_cinema_viewfinder_free.Host.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import calderix.CaldeRix;
import calderix.ScaleCalculator;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        // These Global fields are reached through the class and outlive the activity, so they are
        // put back to true for the next test.
        Global.global_pref_long_click_edit_sticky = true;
        Global.global_pref_prompt_when_editing = true;
    }

    private FullscreenActivity start() {
        controller = Host.start();
        return controller.get();
    }

    private FullscreenActivity restart() {
        // The controller goes through pause and stop before destroy, in lifecycle order; start
        // then makes a new controller and activity.
        controller.pause().stop().destroy();
        return start();
    }

    private static void idle(long ms) {
        // Advances Robolectric's clock and runs the main-looper tasks due within that time;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y, long down) {
        // Every event of one gesture shares the same down time, so the view reads them as one
        // sequence.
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
        // Holding for 1000 ms outlasts the platform's long-press timeout, so the view's long-press
        // action fires before the release.
        idle(1000);
        touch(w, MotionEvent.ACTION_UP, w.getWidth() / 2f, w.getHeight() / 2f, t);
    }

    /** Offset per px on the main wheel: 2..360 mm spans 5 view heights. */
    private static float perPx(CaldeRix w) {
        // Offsets here are 50 / mm^0.25 (checked in offsetsAtRangeEndsAndSnapping): 2 mm gives
        // about 42.04 and 360 mm about 11.48, a span of about 30.57. For a 1000 px tall view, that
        // span is spread over 5000 px, so each px is about 0.0061.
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
        // The 35 mm offset is about 20.56, so the target is about 19.96, which is roughly 39 mm. A
        // positive dy lowers the offset by 0.6, moving to a longer focal length.
        float dy = 0.6f / perPx(w);
        long t = SystemClock.uptimeMillis();
        float x = w.getWidth() / 2f, y = w.getHeight() / 2f;
        touch(w, MotionEvent.ACTION_DOWN, x, y, t);
        touch(w, MotionEvent.ACTION_MOVE, x, y + dy / 2, t);
        touch(w, MotionEvent.ACTION_MOVE, x, y + dy, t);
        // The big central display must show while the finger is still down.
        View big = a.findViewById(R.id.bigCentralDisplay);
        assertEquals(View.VISIBLE, big.getVisibility());
        touch(w, MotionEvent.ACTION_UP, x, y + dy, t);
        float expected = c.calculateFocusDistance(target, 2);
        assertEquals(expected, w.getCurrFocusDistance(), 0.3f);
        String shown = (int) w.getCurrFocusDistance() + " mm";
        assertEquals(shown, text(a, R.id.text));
        assertEquals(shown, ((TextView) big).getText().toString());
        // A longer focal length must give a narrower overlay frame, measured as pixelWidth over
        // Xscale.
        assertTrue(FullscreenActivity.mOverlay.pixelWidth / FullscreenActivity.mOverlay.Xscale < frameW);
        assertNotEquals(angle, text(a, R.id.viewAngle));
        // Once settled, the big display is hidden again.
        Host.settle();
        assertEquals(View.INVISIBLE, big.getVisibility());
    }

    private static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        // The positive button applies the pending edit; idle(0) runs what the click posts.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void longPressEditsStickyValuesKeptAcrossRestart() {
        FullscreenActivity a = start();
        CaldeRix w = a.mCaldeRix;
        // At start there are 20 sticky values, and 35 is one of them; a confirmed long press on it
        // removes it.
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
        // After the restart the wheel still rests at 35 mm, though 35 is no longer sticky, so the
        // next long press offers to add it back.
        assertEquals(35f, w.getCurrFocusDistance(), 0.01f);
        longPress(w);
        confirm();
        assertEquals(20, w.mScaleCalc.getScaleValuesCount());
        // The value is put back at index 12, just ahead of 50 at index 13.
        assertEquals(35f, w.mScaleCalc.getScaleValue(12), 0f);
        assertEquals(50f, w.mScaleCalc.getScaleValue(13), 0f);
        a = restart();
        w = a.mCaldeRix;
        assertEquals(35f, w.mScaleCalc.getScaleValue(12), 0f);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        drag(w, 0.6f / perPx(w)); // off the sticky values, with no room for another
        longPress(w);
        // The dialog is the same one taken before the drag, so the long press opened no prompt and
        // the count stays 20.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(20, w.mScaleCalc.getScaleValuesCount());
    }

    @Test
    public void lockStopsDragAndTriangleTapShowsNewFeatureMessage() {
        FullscreenActivity a = start();
        CaldeRix w = a.mCaldeRix;
        // side is 20 dp in px. A tap inset by side from the top-right corner hits the triangle;
        // from the top-left corner, it hits the lock.
        float d = w.screenDensity, side = 20 * d;
        tap(w, w.getWidth() - side, side);
        Dialog msg = ShadowDialog.getLatestDialog();
        assertNotNull(msg);
        assertTrue(msg.isShowing());
        assertEquals(a.getString(R.string.new_feature_header), shadowOf(msg).getTitle().toString());
        assertFalse(a.getNeverClickedYellowTriangle());
        msg.dismiss();
        tap(w, w.getWidth() - side, side);
        // After dismissing, a second triangle tap opens no new dialog.
        assertSame(msg, ShadowDialog.getLatestDialog());

        tap(w, side, side);
        assertEquals(a.getString(R.string.calderix_locked), ShadowToast.getTextOfLatestToast());
        // While locked, a 200 px drag leaves the wheel at 35 mm, and a long press opens no prompt.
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

    @Test
    public void offsetsAtRangeEndsAndSnapping() {
        ScaleCalculator c = new ScaleCalculator(50f);
        float[][] ends = {{2, 360}, {1, 32}, {0.5f, 100}};
        for (float[] r : ends) {
            for (float v : r) {
                // For example, v = 2 gives an offset of about 42.04. The inverse must give v back
                // within a relative 1e-4.
                float off = (float) (50 / Math.pow(v, 0.25));
                assertEquals(off, c.calculateScaleOffset(v, r[0], r[1]), 1e-4f);
                assertEquals(v, c.calculateFocusDistance(off, r[0]), v * 1e-4f);
            }
        }
        // Offset 0 maps to infinite distance; a value below the range start and a negative offset
        // are both rejected.
        assertEquals(Float.POSITIVE_INFINITY, c.calculateFocusDistance(0, 0.5f), 0f);
        assertThrows(IllegalArgumentException.class, () -> c.calculateScaleOffset(1.9f, 2, 360));
        assertThrows(IllegalArgumentException.class, () -> c.calculateFocusDistance(-1, 2));

        FullscreenActivity a = start(); // at the sticky 35 mm
        CaldeRix fl = a.mCaldeRix;
        // dy stops 0.18 short of the 50 mm offset: (20.56 - 18.80 - 0.18) / perPx. With harder
        // sticky strength, the wheel still snaps to exactly 50. Once that preference is false and
        // updatePerSettings has run, it stays near the unsnapped offset of about 18.98, roughly
        // 48.2 mm.
        float dy = (c.calculateScaleOffset(35, 2, 360) - c.calculateScaleOffset(50, 2, 360) - 0.18f) / perPx(fl);
        drag(fl, dy);
        assertEquals(50f, fl.getCurrFocusDistance(), 0f);
        drag(fl, -dy);
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("sticky_strength_harder", false).commit();
        a.updatePerSettings();
        drag(fl, dy);
        assertEquals(c.calculateFocusDistance(c.calculateScaleOffset(50, 2, 360) + 0.18f, 2), fl.getCurrFocusDistance(), 0.2f);

        drag(fl, -25 * fl.getHeight()); // past either end of the 2..360 mm range
        // A drag far past either end clamps to the range ends, and the whole millimetres are
        // shown.
        assertEquals("2 mm", text(a, R.id.text));
        drag(fl, 25 * fl.getHeight());
        assertEquals("360 mm", text(a, R.id.text));
    }
}
