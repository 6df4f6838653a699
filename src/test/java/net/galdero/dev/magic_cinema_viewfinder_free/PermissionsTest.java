package net.galdero.dev.magic_cinema_viewfinder_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    @Before
    public void setUp() {
        resetWarnings();
        Host.prepare(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void resetWarnings() {
        ShowMessageFragment.messageList.clear();
        ShowMessageFragment.ready = false;
        ShowMessageFragment.emptyFrag = true;
    }

    @Test
    public void refusedCameraShowsWarningAndCaptureRefusesUntilGranted() {
        FullscreenActivity a = Host.start().get();
        assertEquals(CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(a.global_critical_permissions_failure);

        a.onRequestPermissionsResult(PermissionsManager.PERMISSIONS_REQUEST_CODE, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Host.settle();
        DialogFragment warning = (DialogFragment) a.getFragmentManager().findFragmentByTag("warning");
        assertTrue(warning.getDialog().isShowing());
        assertEquals(List.of(a.getString(R.string.permission_rationale_camera)),
                Host.texts(warning.getView(), R.id.mess));
        warning.getView().findViewById(R.id.ok_button).performClick();
        Host.settle();
        assertFalse(warning.getDialog() != null && warning.getDialog().isShowing());

        a.findViewById(R.id.fab).performClick();
        Host.settle();
        assertTrue(Host.snackbarTexts(a).contains(a.getString(R.string.turn_all_permissions)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        a.onRequestPermissionsResult(PermissionsManager.PERMISSIONS_REQUEST_CODE, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(a.global_critical_permissions_failure);
    }

    @Test
    public void permissionsManagerChecksAndRationales() {
        FullscreenActivity a = Host.start().get();
        assertFalse(PermissionsManager.checkPermission(CAMERA));
        assertTrue(PermissionsManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        PermissionsManager.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(a.getString(R.string.permission_rationale_camera), PermissionsManager.getRationale(CAMERA));
        assertEquals(a.getString(R.string.permission_rationale_storage), PermissionsManager.getRationale(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertEquals(a.getString(R.string.permission_rationale_storage), PermissionsManager.getRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(a.getString(R.string.permission_rationale_internet), PermissionsManager.getRationale(Manifest.permission.INTERNET));
        assertEquals(a.getString(R.string.permission_rationale_location), PermissionsManager.getRationale(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(PermissionsManager.getRationale(Manifest.permission.VIBRATE).contains(Manifest.permission.VIBRATE));
    }
}
