package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.torrolin.videomerge.R;

import java.io.File;

import logging.ErrorLogger;

/**
 * Opens the system share sheet (an ACTION_SEND chooser) for a media file.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    /**
     * A file path or file:// uri (as the merge screen passes it) is shared through the app's
     * FileProvider; a content:// uri is shared as it is. The subject and chooser title are the
     * app name. Free users' shares carry the message followed by the app's store link; premium
     * users' shares carry the media alone.
     */
    public static void share(Activity activity, Uri uri, String appName, String message,
                             boolean isPremium, ShareMedia.Kind kind, ErrorLogger logger) {
        try {
            Uri stream = uri;
            if (!"content".equals(uri.getScheme())) {
                stream = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", new File(uri.getPath()));
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(kind.mimeType);
            send.putExtra(Intent.EXTRA_STREAM, stream);
            send.putExtra(Intent.EXTRA_SUBJECT, appName);
            if (!isPremium) {
                send.putExtra(Intent.EXTRA_TEXT, message
                        + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            }
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, appName));
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            if (logger != null) logger.recordException(e, "Share failed");
            Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
        }
    }
}
