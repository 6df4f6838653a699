/*
 * Checks the depth-of-field dialog and the angle calibration flow of the main activity under
 * Robolectric. The DOF test opens the dialog, moves its aperture and distance scales by dragging,
 * and compares the three readouts with what expected computes from the same optics; it then
 * reopens the dialog to see the values kept and applies a custom circle of confusion. The
 * calibration test enters angles through the menu dialog, reads the saved angle back from
 * preferences, and runs the guide activity, whose result is handed back to the dialog. tearDown
 * resets the user status flags the tests turn on.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static net.galdero.dev.magic_cinema_viewfinder_free.Host.clickRow;
import static net.galdero.dev.magic_cinema_viewfinder_free.Host.drag;
import static net.galdero.dev.magic_cinema_viewfinder_free.Host.list;
import static net.galdero.dev.magic_cinema_viewfinder_free.Host.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import calderix.CaldeRix;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DofCalibrationTest {
    /**
     * Same order as the array expected returns: near, far, depth.
     */
    private static final int[] READOUTS = {R.id.near_dof_display, R.id.far_dof_display, R.id.depth_display};
    private FullscreenActivity a;

    @Before
    public void setUp() {
        Host.prepare(true);
        a = Host.start().get();
    }

    @After
    public void tearDown() {
        // These flags are static and would otherwise carry into later tests.
        UserStatus.PRO_STATUS = false;
        UserStatus.adsOff = false;
    }

    /** near, far and depth for focal length f (mm), aperture n, distance s (m), CoC c (m), in units k per metre. */
    private static String[] expected(float f, float n, float s, float c, float k) {
        // Hyperfocal distance in metres: f is in mm and c in metres, so 1000c is in mm and f +
        // f²/(n·1000c) is in mm before the division. For f = 50, n = 2.8, c = 0.00005: 2500/0.14 +
        // 50 = 17907 mm, so h ≈ 17.91 m.
        float h = (f + f * f / (1000f * n * c)) / 1000;
        // With s = 2 m that gives near ≈ 1.799 and far ≈ 2.2515; far turns negative once s passes
        // h, shown as ∞ for both far and depth.
        float near = s * h / (s + h), far = s * h / (h - s);
        // English symbols keep a decimal point whatever the default locale; ###.## drops trailing
        // zeros, so the example reads 1.8, 2.25 and 0.45.
        DecimalFormat fmt = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return new String[]{fmt.format(near * k), far < 0 ? "\u221E" : fmt.format(far * k),
                far < 0 ? "\u221E" : fmt.format((far - near) * k)};
    }

    private static String[] readouts(Dialog d) {
        String[] r = new String[READOUTS.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = ((TextView) d.findViewById(READOUTS[i])).getText().toString();
        }
        return r;
    }

    private static CaldeRix scale(Dialog d, int parent) {
        ViewGroup p = d.findViewById(parent);
        // The scale is taken to be the parent's last child.
        return (CaldeRix) p.getChildAt(p.getChildCount() - 1);
    }

    private Dialog openDof() {
        a.findViewById(R.id.DOFtooldButton).performClick();
        Host.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the snackbar shown last, or null. */
    private String snack() {
        // Idling the main looper runs posted work, so the snackbar is shown before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = Host.snackbarTexts(a);
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Test
    public void dofDialogComputesAndKeepsItsValues() {
        a.mCaldeRix.setCurrentFocusDistance(50);
        a.updateFL_2(50);
        Dialog d = openDof();
        assertEquals("f/2.8", text(d, R.id.iris_value));
        // 6.56 is 2 m in feet (2 × 3.28084), as the dialog opens in feet; selecting row 0 switches
        // it to metres.
        assertEquals("6.56", text(d, R.id.focus_display));
        assertArrayEquals(expected(50, 2.8f, 2, DOFDialogManager.CLASSIC_COC, 3.28084f), readouts(d));
        ((Spinner) d.findViewById(R.id.feet_meters)).setSelection(0);
        Host.settle();
        assertEquals("2", text(d, R.id.focus_display));
        String[] first = expected(50, 2.8f, 2, DOFDialogManager.CLASSIC_COC, 1);
        assertArrayEquals(first, readouts(d));

        CaldeRix apert = scale(d, R.id.dof_aperture_scale_parent);
        // The aperture reached by the drag is read back and used in the expectation rather than
        // assumed.
        drag(apert, 150);
        float n = apert.getCurrFocusDistance();
        assertTrue(n > 2.8f);
        assertArrayEquals(expected(50, n, 2, DOFDialogManager.CLASSIC_COC, 1), readouts(d));
        assertNotEquals(first[0], readouts(d)[0]);
        CaldeRix dist = scale(d, R.id.dof_distance_scale_parent);
        drag(dist, 40);
        float s = dist.getCurrFocusDistance();
        assertTrue(s > 2);
        assertArrayEquals(expected(50, n, s, DOFDialogManager.CLASSIC_COC, 1), readouts(d));
        String iris = text(d, R.id.iris_value), focus = text(d, R.id.focus_display);
        // Cancelling and then reopening checks that the iris and focus values survive the dialog
        // being closed.
        d.cancel();
        Host.settle();

        // The CoC button is used with PRO_STATUS on.
        UserStatus.PRO_STATUS = true;
        d = openDof();
        assertEquals(iris, text(d, R.id.iris_value));
        assertEquals(focus, text(d, R.id.focus_display));
        d.findViewById(R.id.coc_button).performClick();
        Host.settle();
        Dialog coc = ShadowDialog.getLatestDialog();
        ((TextView) coc.findViewById(R.id.coc_size_et)).setText("0.05");
        coc.findViewById(R.id.setCocButton).performClick();
        Host.settle();
        // The entry 0.05 is taken as millimetres: the readouts match a CoC of 0.00005 m.
        assertArrayEquals(expected(50, n, s, 0.00005f, 1), readouts(d));

        // A long drag carries the distance past the hyperfocal distance, so far and depth read
        // infinity.
        drag(scale(d, R.id.dof_distance_scale_parent), 3000);
        assertEquals("\u221E", text(d, R.id.far_dof_display));
        assertEquals("\u221E", text(d, R.id.depth_display));
    }

    private float savedAngle(int cameraId) {
        // Reads what calibration stored in MY_PREFS for that camera id.
        return new PrefsHelper(a.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE)).getHorAngle(cameraId);
    }

    private Dialog calibrate(String angle, String wide) {
        menu(a, "calibration");
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.vAngle_et)).setText(angle);
        ((TextView) d.findViewById(R.id.wide_adapter_factor)).setText(wide);
        d.findViewById(R.id.okButton).performClick();
        return d;
    }

    private static void sides(Activity g, String one, String two, String three) {
        ((TextView) g.findViewById(R.id.oneSide)).setText(one);
        ((TextView) g.findViewById(R.id.secondSide)).setText(two);
        ((TextView) g.findViewById(R.id.connectingSide)).setText(three);
        g.findViewById(R.id.calculateAngle).performClick();
    }

    @Test
    public void calibrationSavesTheAngleAndTheGuideHandsItBack() {
        calibrate("60", "1");
        Host.settle();
        // The entered 60 is stored in radians for camera 0; camera 1 stays 0.
        assertEquals(Math.toRadians(60), savedAngle(0), 1e-5);
        assertEquals(0f, savedAngle(1), 0f);

        // An angle of 5 is refused with the chValue message.
        Dialog d = calibrate("5", "1");
        assertEquals(a.getString(R.string.chValue), snack());
        Host.settle();
        d.dismiss();
        UserStatus.adsOff = true;
        // With adsOff set, 70 with a wide factor of 30 is refused too: the dialog stays open and
        // the saved 60 is unchanged.
        d = calibrate("70", "30");
        assertEquals(a.getString(R.string.chValue), snack());
        assertTrue(d.isShowing());
        assertEquals(Math.toRadians(60), savedAngle(0), 1e-5);

        d.findViewById(R.id.runCalibGuide).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The guide is started for a result with request code 2.
        assertEquals(2, started.requestCode);
        CalibrationGuideActivity g = Robolectric.buildActivity(CalibrationGuideActivity.class, started.intent).setup().get();
        Host.settle();
        // The guide shows 60, the saved angle, not the 70 still typed in the dialog.
        assertEquals(g.getString(R.string.calib_guide_screen_1_text2) + " 60 " + g.getString(R.string.calib_guide_screen_1_text3),
                ((TextView) g.findViewById(R.id.textScreen1Compound)).getText().toString());
        ((ViewPager) g.findViewById(R.id.calibGuidePager)).setCurrentItem(2, false);
        Host.settle();
        // Sides 1, 1 and 3 cannot form a triangle, since 3 exceeds 1 + 1, so a toast reports wrong
        // values.
        sides(g, "1", "1", "3");
        assertEquals(g.getString(R.string.wrong_values), ShadowToast.getTextOfLatestToast());
        // An equilateral triangle has 60° angles, so the guide finishes with RESULT_OK and CAL_AN
        // 60.
        sides(g, "1", "1", "1");
        assertTrue(g.isFinishing());
        Intent result = shadowOf(g).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertEquals(60, result.getIntExtra("CAL_AN", 0));
        // Handing the result to the main activity writes the angle into the still-open dialog's
        // field.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("60", text(d, R.id.vAngle_et));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
