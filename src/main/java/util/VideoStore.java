package util;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import filecallback.ResultCallback;
import logging.ErrorLogger;

/**
 * The app's videos in the shared MediaStore: listing the output folder and deleting one video,
 * with the user's consent when the app does not own the file (Android 10 and later).
 */
public final class VideoStore {

    public enum SortOrder {
        DATE_DESC(MediaStore.Video.Media.DATE_ADDED + " DESC");

        final String sql;

        SortOrder(String sql) {
            this.sql = sql;
        }
    }

    /** Request code of the consent screen; its result comes back through handleResult. */
    public static final int DELETE_REQUEST_CODE = 4101;

    private static Context pendingContext;
    private static Uri pendingUri;
    private static ResultCallback pendingCallback;

    private VideoStore() {
    }

    private static Uri collection() {
        return Build.VERSION.SDK_INT >= 29
                ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Content uris of the videos directly in the folder (a name such as "Movies/App" or "App")
     * whose file name ends in one of the extensions. A failed query is logged and gives an empty
     * list.
     */
    public static List<Uri> query(Context context, String folder, String[] extensions,
                                  SortOrder order, ErrorLogger logger) {
        List<Uri> uris = new ArrayList<>();
        Uri collection = collection();
        String selection;
        String[] args;
        if (Build.VERSION.SDK_INT >= 29) {
            selection = MediaStore.Video.Media.RELATIVE_PATH + " LIKE ?";
            args = new String[]{"%" + folder + "/"};
        } else {
            selection = MediaStore.Video.Media.DATA + " LIKE ?";
            args = new String[]{"%/" + folder + "/%"};
        }
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(collection, projection, selection, args, order.sql)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                if (name != null && hasExtension(name, extensions)) {
                    uris.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
                }
            }
        } catch (RuntimeException e) {
            if (logger != null) logger.recordException(e, "Video query failed");
        }
        return uris;
    }

    private static boolean hasExtension(String name, String[] extensions) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : extensions) {
            if (lower.endsWith("." + ext)) return true;
        }
        return false;
    }

    /**
     * Deletes the video. When the app may not delete it, the system consent screen is started
     * for DELETE_REQUEST_CODE and the activity hands its result to handleResult; the callback is
     * told once the outcome is known.
     */
    public static void shareVideo(Activity activity, Uri uri, ResultCallback callback,
                                  ErrorLogger logger) throws IntentSender.SendIntentException {
        ContentResolver resolver = activity.getContentResolver();
        try {
            if (resolver.delete(uri, null, null) > 0) {
                callback.onVideoDeleted();
            } else {
                callback.onError("Video not found");
            }
        } catch (SecurityException e) {
            IntentSender sender = null;
            if (Build.VERSION.SDK_INT >= 30) {
                sender = MediaStore.createDeleteRequest(resolver, Collections.singletonList(uri)).getIntentSender();
            } else if (Build.VERSION.SDK_INT == 29 && e instanceof RecoverableSecurityException) {
                sender = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
            }
            if (sender == null) {
                if (logger != null) logger.recordException(e, "Delete refused");
                callback.onError(e.getMessage());
                return;
            }
            pendingContext = activity.getApplicationContext();
            pendingUri = uri;
            pendingCallback = callback;
            activity.startIntentSenderForResult(sender, DELETE_REQUEST_CODE, null, 0, 0, 0);
        }
    }

    /**
     * Ends a delete that waited for the user's consent. On Android 11+ the system has deleted the
     * file once the user agreed; on Android 10 the consent only grants access, so the delete is
     * made again here.
     */
    public static void handleResult(int requestCode, int resultCode, Intent data, ErrorLogger logger) {
        if (requestCode != DELETE_REQUEST_CODE || pendingCallback == null) return;
        ResultCallback callback = pendingCallback;
        Uri uri = pendingUri;
        Context context = pendingContext;
        pendingCallback = null;
        pendingUri = null;
        pendingContext = null;
        if (resultCode != Activity.RESULT_OK) {
            callback.onError("Delete not allowed");
            return;
        }
        if (Build.VERSION.SDK_INT < 30) {
            try {
                context.getContentResolver().delete(uri, null, null);
            } catch (RuntimeException e) {
                if (logger != null) logger.recordException(e, "Delete failed");
                callback.onError(e.getMessage());
                return;
            }
        }
        callback.onVideoDeleted();
    }
}
