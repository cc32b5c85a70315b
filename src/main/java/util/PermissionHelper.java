package util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torrolin.videomerge.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions per media type and SDK level. Access counts as granted when the full
 * permission is held (partial "user selected" media access is not full access); requests also
 * offer the partial choice on API 34+.
 */
public final class PermissionHelper {

    public enum PermissionType { VIDEO, AUDIO, NOTIFICATION }

    private PermissionHelper() {
    }

    private static String[] permissions(PermissionType type) {
        int sdk = Build.VERSION.SDK_INT;
        switch (type) {
            case VIDEO:
                if (sdk >= 34) {
                    return new String[]{Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
                }
                return new String[]{sdk >= 33 ? Manifest.permission.READ_MEDIA_VIDEO
                        : Manifest.permission.READ_EXTERNAL_STORAGE};
            case AUDIO:
                return new String[]{sdk >= 33 ? Manifest.permission.READ_MEDIA_AUDIO
                        : Manifest.permission.READ_EXTERNAL_STORAGE};
            default:
                // Notifications need no runtime grant below API 33.
                return sdk >= 33 ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
        }
    }

    /** The permissions that make up full access: the partial-access one is left out. */
    private static List<String> fullAccess(PermissionType type) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions(type)) {
            if (!Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED.equals(permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    public static boolean hasPermission(Context context, PermissionType type) {
        for (String permission : fullAccess(type)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasVisualAccess(Context context, PermissionType type) {
        return hasPermission(context, type);
    }

    public static boolean hasAllPermissions(Context context, PermissionType type) {
        return hasPermission(context, type);
    }

    public static boolean shouldShowRationale(Activity activity, PermissionType type) {
        for (String permission : fullAccess(type)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldShowVisualRationale(Activity activity, PermissionType type) {
        return shouldShowRationale(activity, type);
    }

    public static boolean shouldShowAllRationale(Activity activity, PermissionType type) {
        return shouldShowRationale(activity, type);
    }

    public static void requestPermission(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        launcher.launch(permissions(type));
    }

    public static void requestPermissions(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        requestPermission(launcher, type);
    }

    public static void launchVisualAccess(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        requestPermission(launcher, type);
    }

    public static void launchAllPermissions(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        requestPermission(launcher, type);
    }

    /**
     * Explains why the permission is needed. The first time its button asks again through the
     * launcher; once the user has already been asked, it opens this app's system settings instead.
     */
    public static void showRationale(Activity activity, String appName, boolean alreadyAsked,
                                     PermissionType type, ActivityResultLauncher<String[]> launcher) {
        int reason = type == PermissionType.VIDEO ? R.string.common_permission_video
                : type == PermissionType.AUDIO ? R.string.common_permission_audio
                : R.string.common_permission_notification;
        String message = activity.getString(reason, appName);
        if (alreadyAsked) {
            message += "\n\n" + activity.getString(R.string.common_permission_settings, appName);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_permission_title)
                .setMessage(message)
                .setPositiveButton(alreadyAsked ? activity.getString(R.string.common_open_settings)
                        : activity.getString(android.R.string.ok), (dialog, which) -> {
                    if (alreadyAsked) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    } else {
                        requestPermission(launcher, type);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void requestVisualAccess(Activity activity, String appName, boolean alreadyAsked,
                                           PermissionType type, ActivityResultLauncher<String[]> launcher) {
        showRationale(activity, appName, alreadyAsked, type, launcher);
    }

    public static void requestAllPermissions(Activity activity, String appName, boolean alreadyAsked,
                                             PermissionType type, ActivityResultLauncher<String[]> launcher) {
        showRationale(activity, appName, alreadyAsked, type, launcher);
    }
}
