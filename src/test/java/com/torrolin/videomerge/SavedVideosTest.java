/*
 * Drives the SavedVideos screen against an in-memory content provider registered under the
 * MediaStore authority, so every query and delete the screen makes lands on the Media rows. Each
 * test calls open, which installs the provider and fills it before building the activity, so the
 * first query already sees the rows. Tests then click grid items and dialog buttons and check the
 * adapter, the provider rows, started intents and toasts. The third test turns ownership off, so
 * deletes throw and the screen has to go through the consent request and its result.
 */
package com.torrolin.videomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import util.VideoStore;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {

    /** MediaStore stand-in for the test: the rows it is given, newest first; deletes remove rows. */
    public static class Media extends ContentProvider {
        /**
         * Each row is {id as Long, display name}; MatrixCursor.addRow rejects a row whose length
         * differs from the projection, so the screen's projection must hold exactly two columns in
         * that order.
         */
        final List<Object[]> rows = new ArrayList<>();
        /**
         * Selection arguments of the latest list query, kept so a test can check which folder the
         * screen asked for.
         */
        String[] lastArgs;
        /**
         * When false, delete throws SecurityException, which makes the screen fall back to asking
         * the user for consent.
         */
        boolean owned = true;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the collection URI, whose last segment is "media", is answered; a single-item
            // URI such as video(7), ending in "7", gets null.
            if (!"media".equals(uri.getLastPathSegment())) return null;
            lastArgs = args;
            // Selection and order are ignored and every row comes back in list order, so any
            // filtering seen in the grid is done by the screen itself.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            if (!owned) throw new SecurityException("not the owner");
            // The id comes from the last path segment, e.g. 7 for video(7); removeIf unboxes each
            // Long so ids compare by value, giving 1 if a row went and 0 otherwise.
            long id = ContentUris.parseId(uri);
            return rows.removeIf(r -> (Long) r[0] == id) ? 1 : 0;
        }

        /** What MediaStore.createDeleteRequest asks the provider for: the consent screen. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            // The PendingIntent wraps an Intent whose action is the method name and is returned
            // under "result" for the screen to launch.
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                    new Intent(method), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Media media;

    private SavedVideos open(Object[]... rows) {
        // Registering under MediaStore.AUTHORITY routes the screen's MediaStore calls to this
        // provider.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        media.rows.addAll(List.of(rows));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedVideos.class).putExtra("way", "mainActivity");
        SavedVideos activity = Robolectric.buildActivity(SavedVideos.class, intent).setup().visible().get();
        // Runs work the activity posted during setup, so the grid is filled before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Uri video(long id) {
        // Same URI form that delete parses and that the share screen is expected to receive as its
        // data.
        return ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), id);
    }

    @Test
    public void listsOutputFolderVideosAndTapOpensShareScreen() {
        // Three rows, one of them notes.txt; the provider returns all three, so the expected count
        // of 2 means the screen drops that row, and position 0 is id 7 because rows keep the given
        // order.
        SavedVideos activity = open(new Object[]{7L, "merge_video_7.mp4"},
                new Object[]{5L, "notes.txt"}, new Object[]{3L, "merge_video_3.mov"});
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The first selection argument must carry the output folder name.
        assertTrue(media.lastArgs[0].contains(activity.getString(R.string.outputDir)));

        // Registers metadata for video 7's URI so that a MediaMetadataRetriever pointed at it
        // would report a video track.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, video(7)),
                MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("saved", started.getStringExtra("WhichActivity"));
        assertEquals(video(7), started.getData());
    }

    @Test
    public void deleteFromItemMenuRemovesVideoAndShowsEmptyState() {
        SavedVideos activity = open(new Object[]{7L, "merge_video_7.mp4"});
        RecyclerView grid = activity.findViewById(R.id.recyclerView);

        // Long-press opens the item menu; its delete entry opens a confirm dialog, and the button
        // with id cancel_dialog_button on that dialog carries out the delete, as the assertions
        // below expect.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.delete_video_dialog).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel_dialog_button).performClick();

        assertEquals(0, grid.getAdapter().getItemCount());
        // mylayout turning visible is the empty state shown once the last item is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mylayout).getVisibility());
        assertTrue(media.rows.stream().noneMatch(r -> (Long) r[0] == 7L));
    }

    @Test
    public void deleteOfAVideoTheAppDoesNotOwnWaitsForTheUsersConsent() {
        SavedVideos activity = open(new Object[]{7L, "merge_video_7.mp4"});
        // Set after open, so the list loads normally and only the delete throws.
        media.owned = false;
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The whole menu path runs twice, first cancelling the consent and then granting it; the
        // second pass's count check shows a cancelled consent keeps the item.
        for (int answer : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.delete_video_dialog).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel_dialog_button).performClick();
            // Instead of deleting, the screen launched the provider's PendingIntent for a result
            // under DELETE_REQUEST_CODE, and the item stays until the answer arrives.
            assertEquals(VideoStore.DELETE_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
            assertEquals(1, grid.getAdapter().getItemCount());
            // Delivers the user's answer as an activity result, as the system would after the
            // consent screen.
            activity.onActivityResult(VideoStore.DELETE_REQUEST_CODE, answer, null);
        }
        assertEquals(activity.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        // After the OK answer the item is gone from the grid.
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
