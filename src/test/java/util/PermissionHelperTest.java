/*
 * Checks PermissionHelper under Robolectric: which permissions requestPermission hands the
 * launcher at each SDK level, how partial and full media grants are told apart, and what the
 * rationale dialog's positive button does. The launcher only records the array passed to launch,
 * so the tests read launched to see what was asked for. SDK_INT is rewritten by reflection and put
 * back after each test.
 */
package util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import util.PermissionHelper.PermissionType;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * Read when the test instance is built, before any test changes SDK_INT, so restoreSdk can put
     * the real value back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private String[] launched;
    private final ActivityResultLauncher<String[]> launcher = new ActivityResultLauncher<String[]>() {
        public void launch(String[] input, ActivityOptionsCompat options) { launched = input; }
        public void unregister() { }
        public ActivityResultContract<String[], ?> getContract() { return null; }
    };

    @After
    public void restoreSdk() {
        // SDK_INT is static, so the level set by requested stays in force until this puts the
        // captured value back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private String[] requested(int level, PermissionType type) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        // Cleared first so that a call which launches nothing shows as null rather than as an
        // earlier request.
        launched = null;
        PermissionHelper.requestPermission(launcher, type);
        return launched;
    }

    @Test
    public void requestsThePermissionsOfEachSdkLevel() {
        // At 34, video also asks for the user-selected visual permission; at 33 only
        // READ_MEDIA_VIDEO; at 32 the older storage permission.
        assertArrayEquals(new String[]{permission.READ_MEDIA_VIDEO,
                permission.READ_MEDIA_VISUAL_USER_SELECTED}, requested(34, PermissionType.VIDEO));
        assertArrayEquals(new String[]{permission.READ_MEDIA_VIDEO}, requested(33, PermissionType.VIDEO));
        assertArrayEquals(new String[]{permission.READ_EXTERNAL_STORAGE}, requested(32, PermissionType.VIDEO));
        assertArrayEquals(new String[]{permission.READ_MEDIA_AUDIO}, requested(33, PermissionType.AUDIO));
        // At 32, notifications still reach launch, but with an empty array. hasPermission then
        // reports true, with SDK_INT still at 32 from that call.
        assertEquals(0, requested(32, PermissionType.NOTIFICATION).length);
        assertTrue(PermissionHelper.hasPermission(Robolectric.buildActivity(Activity.class).get(), PermissionType.NOTIFICATION));
    }

    @Test
    public void partialMediaAccessIsNotFullAccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the user-selected grant is partial access, so hasVisualAccess must say no until
        // READ_MEDIA_VIDEO is granted as well.
        shadowOf(activity.getApplication()).grantPermissions(permission.READ_MEDIA_VISUAL_USER_SELECTED);
        assertFalse(PermissionHelper.hasVisualAccess(activity, PermissionType.VIDEO));
        shadowOf(activity.getApplication()).grantPermissions(permission.READ_MEDIA_VIDEO);
        assertTrue(PermissionHelper.hasAllPermissions(activity, PermissionType.VIDEO));
    }

    @Test
    public void rationaleAsksAgainFirstThenOpensSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With false, the positive button requests the permission again through the launcher.
        // Idling the main looper runs any work the click posted.
        PermissionHelper.showRationale(activity, "App", false, PermissionType.AUDIO, launcher);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{permission.READ_MEDIA_AUDIO}, launched);

        launched = null;
        // With true, the positive button opens the app's details settings screen instead, and the
        // launcher is never called.
        PermissionHelper.requestVisualAccess(activity, "App", true, PermissionType.VIDEO, launcher);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(launched);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
