package net.galdero.dev.magic_cinema_viewfinder_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run by README's command (not a test: it asserts nothing). It does the host's
 * part, starts the launcher activity, saves a screenshot to target/viewfinder.png, prints what the
 * screen shows, then takes a still and keeps a copy of it as target/still.jpg.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewfinderLaunch {

    @Test
    public void run() throws Exception {
        Host.prepare(true);
        FullscreenActivity activity = Host.start().get();
        for (int i = 0; i < 3; i++) {
            Host.feedFrame(FullscreenActivity.preview.getCamera());
        }
        Host.tilt(9.5f, 0.4f, 1.2f);

        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out by now: Bitmap.createBitmap throws on a zero width or
        // height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the native graphics mode set on the class draws real pixels into the bitmap.
        root.draw(new Canvas(shot));
        // A relative path, so the run must start where target/ exists; FileOutputStream throws
        // FileNotFoundException otherwise.
        File png = new File("target/viewfinder.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        for (int id : new int[]{R.id.cameraName, R.id.text, R.id.viewAngle, R.id.gravity_tilt_value,
                R.id.gravity_pitch_value, R.id.aspectRatioIndex, R.id.lut_name}) {
            // Every listed id must be a TextView on this screen, or the cast or getText fails.
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }

        File still = Host.capture(activity);
        System.out.println("still: " + still + " (" + still.length() + " bytes)");
        // The host's storage is gone after the run: a copy stays beside the screenshot.
        Files.copy(still.toPath(), Paths.get("target/still.jpg"), StandardCopyOption.REPLACE_EXISTING);
    }
}
