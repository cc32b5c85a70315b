/*
 * Stands in for the device's MediaStore in tests. install clears the shared rows and registers
 * this provider under MediaStore's authority, and add creates an empty cache file and appends a
 * video row for it. query answers with every row, or with just the row whose id ends the URI. The
 * rows are static, so every provider instance shares them, and they last across tests until
 * install clears them; each test therefore calls install before add. waitUntil polls a condition
 * while advancing the main looper, for screens that load media on another thread.
 */
package com.torrolin.videomerge;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The device's video table for tests: rows of real (empty) files, served under MediaStore's authority. */
public class FakeMediaStore extends ContentProvider {

    /**
     * Each row maps MediaStore column names to values; query reads from here, so rows added after
     * a cursor was made are not in that cursor.
     */
    private static final List<Map<String, Object>> rows = new ArrayList<>();

    public static void install() {
        rows.clear();
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore queries to this class.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a video file in folder "Camera"; hasVideo says whether the file reports a video stream. */
    public static File add(String name, boolean hasVideo) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The file stays empty; it only needs to exist at the path the row reports.
        file.createNewFile();
        if (hasVideo) {
            // A file added without this gets no retriever metadata at all.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        }
        Map<String, Object> row = new HashMap<>();
        // Ids start at 1 and follow the order of adds: the third add gets 3. They start over after
        // install clears the list.
        row.put(MediaStore.Video.Media._ID, (long) rows.size() + 1);
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Camera");
        // Every row reports the same 65000 ms duration, whatever the file holds.
        row.put(MediaStore.Video.Media.DURATION, 65000L);
        rows.add(row);
        return file;
    }

    /** Runs the main looper (and lets background work go on) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Gives the condition 5 seconds of wall-clock time before the test fails.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor moves the main looper's clock 20 ms ahead and runs what was posted to it;
            // the real sleep after it gives background threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // A numeric last segment, as in a URI ending in 7, selects id 7; any other URI selects
        // every row.
        long id = uri.getLastPathSegment().matches("\\d+") ? ContentUris.parseId(uri) : -1;
        for (Map<String, Object> row : rows) {
            // parseId yields a long that is boxed to Long here, which matches the Long that add
            // stores, so equals compares like with like.
            if (id != -1 && !row.get(MediaStore.Video.Media._ID).equals(id)) continue;
            Object[] values = new Object[projection.length];
            // A column the row does not have comes back as null.
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
