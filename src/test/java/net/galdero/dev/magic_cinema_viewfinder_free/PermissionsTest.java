/*
 * Robolectric test of the permission flow at first launch. Nothing is granted, so starting the
 * activity asks for camera and storage in one request, and Host.answerPermissions plays back the
 * user's replies. A refused camera gives one readable warning, and capture then stays blocked
 * until the camera is granted. The warning fragment keeps its state in statics, which
 * resetWarnings clears before and after the test.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.widget.TextView;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

    @Before
    public void setUp() {
        resetWarnings();
        // false leaves every permission ungranted, so the start must request them.
        Host.prepare(false);
    }

    @After
    public void resetWarnings() {
        ShowMessageFragment.messageList.clear();
        ShowMessageFragment.ready = false;
        ShowMessageFragment.emptyFrag = true;
    }

    @Test
    public void oneRequestAtStartRefusedCameraWarnsReadablyAndAllowingAllEnablesCapture() throws Exception {
        FullscreenActivity a = Host.start().get();
        List<String> asked = List.of(shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.toString(), asked.containsAll(List.of(CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        assertTrue(a.global_critical_permissions_failure);

        // An empty result list is a cancelled request, which must not raise the warning.
        Host.answerPermissions(a); // cancelled: no answer at all
        assertNull(a.getFragmentManager().findFragmentByTag("warning"));

        // The results follow the order of the requested permissions, with the camera expected
        // first.
        Host.answerPermissions(a, DENIED, GRANTED, GRANTED, GRANTED);
        DialogFragment warning = (DialogFragment) a.getFragmentManager().findFragmentByTag("warning");
        assertTrue(warning.getDialog().isShowing());
        assertEquals(List.of(a.getString(R.string.permission_rationale_camera)), Host.texts(warning.getView(), R.id.mess));
        TextView message = warning.getView().findViewById(R.id.mess);
        assertTrue(message.getWidth() > 0);
        // The laid-out text height equals the view's content height, so the message shows in full
        // and is not clipped.
        assertEquals(message.getLayout().getHeight(), message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom());
        warning.getView().findViewById(R.id.ok_button).performClick();
        Host.settle();

        // While the camera is refused, capture saves no file, shows turn_all_permissions and asks
        // again for the camera alone.
        assertNull(Host.capture(a));
        assertTrue(Host.snackbarTexts(a).contains(a.getString(R.string.turn_all_permissions)));
        assertEquals(List.of(CAMERA), List.of(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        // Granting the camera clears the critical failure flag, and the next capture saves a file.
        Host.answerPermissions(a, GRANTED);
        assertFalse(a.global_critical_permissions_failure);
        assertNotNull(Host.capture(a));
    }
}
