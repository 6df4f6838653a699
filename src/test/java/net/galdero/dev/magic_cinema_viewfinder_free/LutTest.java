/*
 * Robolectric tests, with native graphics, of LUT grading in the viewfinder. Built-in and imported
 * .cube LUTs are picked from the LUT list dialog, then checked on preview frames, on captured
 * stills, and through RenderScriptManager directly. Preview checks feed Host a synthetic camera
 * frame and poll the preview's image view until a sampled pixel passes a predicate, because
 * grading runs on worker threads. A list row r selects LUT id r + 1: custom LUTs come after the N
 * - 1 built-in rows, and the manager is the last row. tearDown resets LUTManager's static list,
 * active flag and id, which would otherwise carry into the next test.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.function.IntPredicate;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.CustomLUTObject;
import net.galdero.dev.magic_cinema_viewfinder_free.luts.LUTManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LutTest {
    /**
     * Number of built-in LUT resources; the first custom LUT gets id N.
     */
    private static final int N = LUTManager.mLut3D.length;
    /**
     * A size-2 .cube whose eight entries, red varying fastest, map each corner of the colour cube
     * to its opposite, so every colour becomes its inverse. Tests break it on purpose by mangling
     * the size line, moving a data line ahead of it, or dropping the last entry.
     */
    private static final String INVERT = "TITLE \"Invert\"\nLUT_3D_SIZE 2\n1 1 1\n0 1 1\n1 0 1\n0 0 1\n1 1 0\n0 1 0\n1 0 0\n0 0 0\n";
    private ActivityController<FullscreenActivity> c;
    private FullscreenActivity a;

    @Before
    public void setUp() {
        Host.prepare(true);
    }

    @After
    public void tearDown() {
        // Clears LUT state held in statics, so it cannot leak into the next test or across the
        // restart inside one test.
        LUTManager.setCustomLUTList(null);
        LUTManager.setIsLUTActive(false);
        LUTManager.setCurrentLUTid(1);
    }

    private void start() {
        c = Host.start();
        a = c.get();
    }

    private Uri cube(String name, String text) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        // Written to the app cache so the import can read it through a file Uri.
        return Uri.fromFile(f);
    }

    private void pickLut(int row) {
        a.findViewById(R.id.LUT_group).performClick();
        Host.settle();
        Host.clickRow(Host.list(R.id.lutSelectView), row);
    }

    /** Opens the custom LUT manager (last row of the LUT list), imports the file through it and returns the manager. */
    private DialogFragment importThroughManager(Uri file) {
        // Built-in rows are 0 to N-2 and custom rows follow them, so this index is one past the
        // last custom row: the manager entry.
        pickLut(N - 1 + LUTManager.getCustomLUTList().getCount());
        DialogFragment manager = (DialogFragment) a.getFragmentManager().findFragmentByTag("lut manager");
        assertTrue(Host.shows(manager.getDialog().getWindow().getDecorView(), a.getString(R.string.custom_luts_title)));
        manager.getDialog().findViewById(R.id.custom_lut_import_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // Answers the document picker as the user would, returning the file Uri as the result
        // data.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        Host.settle();
        return manager;
    }

    private String lutName() {
        return ((TextView) a.findViewById(R.id.lut_name)).getText().toString();
    }

    /** A pixel of a colour bar in the frame the preview shows, once it passes the check (frames are graded on worker threads). */
    private int framePixel(IntPredicate ok) throws Exception {
        // Child 1 of the preview layout is the image view that shows the graded frame.
        ImageView view = (ImageView) FullscreenActivity.preview.getChildAt(1);
        Host.feedFrame(FullscreenActivity.preview.getCamera());
        // Up to 300 polls, each a 10 ms sleep plus looper time; a frame that never matches fails
        // the test.
        for (int i = 0; i < 300; i++) {
            if (view.getDrawable() != null) {
                Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
                // 5/16 of the width falls in the middle of the third of the eight bars
                // Host.feedFrame draws, at mid height, away from the bar edges.
                int px = b.getPixel(b.getWidth() * 5 / 16, b.getHeight() / 2);
                if (ok.test(px)) return px;
            }
            Thread.sleep(10);
            Host.settle();
        }
        fail("preview frame never passed the check");
        return 0;
    }

    private static boolean grey(int px) {
        // Grey means red and blue each lie within 3 of green.
        return Math.abs(Color.red(px) - Color.green(px)) <= 3 && Math.abs(Color.blue(px) - Color.green(px)) <= 3;
    }

    private static boolean near(int expected, int px, int tol) {
        return Math.abs(Color.red(expected) - Color.red(px)) <= tol && Math.abs(Color.green(expected) - Color.green(px)) <= tol
                && Math.abs(Color.blue(expected) - Color.blue(px)) <= tol;
    }

    private static int invert(int px) {
        return Color.rgb(255 - Color.red(px), 255 - Color.green(px), 255 - Color.blue(px));
    }

    /** Centre pixel of a still of one colour, captured through the fab. */
    private int captureCentre(int colour) throws Exception {
        Host.pictureOfColour(800, 600, colour);
        Bitmap still = BitmapFactory.decodeFile(Host.capture(a).getPath());
        return still.getPixel(still.getWidth() / 2, still.getHeight() / 3);
    }

    @Test
    public void builtInLutGradesPreviewAndStillAndTheButtonTogglesIt() throws Exception {
        start();
        int colour = Color.rgb(40, 160, 200);
        // With no LUT, neither the preview nor the still is grey, so the later grey checks show
        // the LUT's effect.
        assertFalse(grey(framePixel(px -> true)));
        assertFalse(grey(captureCentre(colour)));

        // Row r selects LUT id r + 1.
        pickLut(2); // "Black and white", general id 3
        assertEquals("B&W", lutName());
        assertTrue(LUTManager.isLUTActive());
        framePixel(LutTest::grey);
        assertTrue(grey(captureCentre(colour)));

        View button = a.findViewById(R.id.lut_mode_button);
        // The first press turns the LUT off and shows no_lut; the second press brings back the
        // same LUT, so the last choice is remembered while off.
        button.performClick();
        Host.settle();
        assertEquals(a.getString(R.string.no_lut), lutName());
        assertFalse(LUTManager.isLUTActive());
        framePixel(px -> !grey(px));
        button.performClick();
        Host.settle();
        assertEquals("B&W", lutName());
        framePixel(LutTest::grey);
    }

    @Test
    public void customLutImportedThroughTheManagerGradesAndSurvivesARestart() throws Exception {
        start();
        int raw = framePixel(px -> true);
        // Importing lists the LUT under its TITLE, Invert, and selecting it gives id N, the first
        // custom id.
        DialogFragment manager = importThroughManager(cube("invert.cube", INVERT));
        ListView list = manager.getDialog().findViewById(R.id.custom_lut_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Invert", list.getAdapter().getItem(0));
        Host.clickRow(list, 0);
        assertEquals("Invert", lutName());
        assertEquals(N, LUTManager.getCurrentLUTid());
        // Passes when each channel is within 4 of 255 minus the raw value.
        framePixel(px -> near(invert(raw), px, 4));

        // tearDown clears the static LUT state between the two starts, so the Invert LUT that
        // comes back must have been reloaded from storage.
        c.pause().stop().destroy();
        tearDown();
        start();
        assertEquals(1, LUTManager.getCustomLUTList().getCount());
        assertTrue(LUTManager.isLUTActive());
        assertEquals("Invert", lutName());
        framePixel(px -> near(invert(raw), px, 4));
    }

    @Test
    public void badFilesAreRefusedAndAFreeUserGetsOnlyThreeCustomLuts() throws Exception {
        start();
        // A non-numeric size line is refused with a toast; the toast record is reset so the next
        // check sees only the new toast.
        importThroughManager(cube("size.cube", INVERT.replace("LUT_3D_SIZE 2", "LUT_3D_SIZE two")));
        assertEquals(a.getString(R.string.custom_lut_refused), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A data line placed before LUT_3D_SIZE is also refused.
        importThroughManager(cube("early.cube", "TITLE \"Early\"\n0 0 0\n" + INVERT.substring(INVERT.indexOf("LUT_3D_SIZE"))));
        assertEquals(a.getString(R.string.custom_lut_refused), ShadowToast.getTextOfLatestToast());
        // With the last of the eight entries dropped, a direct import returns false, and none of
        // the three bad files is kept.
        assertFalse(a.addNewCustomLUT(cube("short.cube", INVERT.substring(0, INVERT.lastIndexOf("0 0 0"))), "custom"));
        assertEquals(0, LUTManager.getCustomLUTList().getCount());

        // Four valid LUTs, named L0 to L3, are all stored; the limit applies on selection, not on
        // import.
        for (int i = 0; i < 4; i++) assertTrue(a.addNewCustomLUT(cube("c" + i + ".cube", INVERT.replace("Invert", "L" + i)), "custom"));
        Host.settle();
        // Picking the fourth custom LUT, L3, shows the snackbar for a three-LUT limit and leaves
        // no LUT active.
        pickLut(N - 1 + 3);
        String limit = a.getString(R.string.only_text) + " 3 " + a.getString(R.string.custom_luts_available);
        assertTrue(Host.snackbarTexts(a).stream().anyMatch(s -> s.startsWith(limit)));
        assertFalse(LUTManager.isLUTActive());
        assertEquals(a.getString(R.string.no_lut), lutName());
        // The third custom LUT, L2, is within the limit and gets id N + 2.
        pickLut(N - 1 + 2);
        assertEquals("L2", lutName());
        assertEquals(N + 2, LUTManager.getCurrentLUTid());
    }

    @Test
    public void aLoadedStripGradesAsItSays() {
        start();
        int dim = 8;
        // An 8-level strip of 64 x 8 px: block j along x carries green level j, column k inside
        // the block carries blue level k, and row i carries red level i.
        Bitmap swap = Bitmap.createBitmap(dim * dim, dim, Bitmap.Config.ARGB_8888);
        for (int j = 0; j < dim; j++) {
            for (int i = 0; i < dim; i++) {
                for (int k = 0; k < dim; k++) {
                    swap.setPixel(j * dim + k, i, Color.rgb(i * 255 / (dim - 1), j * 255 / (dim - 1), k * 255 / (dim - 1)));
                }
            }
        }
        // Custom id N is the first built-in strip, expected to leave colours within 1 of their
        // input; id N + 1 is the swap strip.
        LUTManager.getCustomLUTList().add(new CustomLUTObject("t__neutral__n", BitmapFactory.decodeResource(a.getResources(), LUTManager.mLut3D[0])));
        LUTManager.getCustomLUTList().add(new CustomLUTObject("t__swap__s", swap));
        int[] colours = {Color.rgb(10, 200, 90), Color.rgb(250, 5, 128), Color.BLACK, Color.WHITE, Color.rgb(77, 140, 33)};
        Bitmap pic = Bitmap.createBitmap(colours, colours.length, 1, Bitmap.Config.ARGB_8888);
        RenderScriptManager rs = RenderScriptManager.getInstance(a, FullscreenActivity.preview);

        rs.setActiveLUTid(N);
        Bitmap same = rs.applyLUT2Bitmap(pic);
        rs.setActiveLUTid(N + 1);
        Bitmap swapped = rs.applyLUT2Bitmap(pic);
        for (int x = 0; x < colours.length; x++) {
            int in = colours[x];
            assertTrue(Integer.toHexString(same.getPixel(x, 0)), near(in, same.getPixel(x, 0), 1));
            // The expected output for input (r, g, b) is (g, b, r). A lookup taking blue as the
            // block, red as the column and green as the row lands on the texel written with (i, j,
            // k) = (g, b, r).
            int gbr = Color.rgb(Color.green(in), Color.blue(in), Color.red(in));
            assertTrue(Integer.toHexString(swapped.getPixel(x, 0)), near(gbr, swapped.getPixel(x, 0), 2));
        }
    }
}
