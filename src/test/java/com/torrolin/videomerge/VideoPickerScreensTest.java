/*
 * Drives the older picker screens by hand against a fake media store that holds two videos. It
 * taps folders and grid cells, reads the intent each screen starts or the result it sets through
 * Robolectric shadows, and feeds that intent to the next screen. Two tests hold the background
 * scans on a paused executor so they run only on demand. One checks that every metadata retriever
 * and cursor the scans open is released, and the other that scans finishing after their screens
 * are destroyed do not throw.
 */
package com.torrolin.videomerge;

import static com.torrolin.videomerge.FakeMediaStore.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.torrolin.videomerge.gallery.GalleryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import parcel.ParcelableUris;

/** The older picker screens, started by intent: folder list, grid, pattern choice, single pick. */
@RunWith(RobolectricTestRunner.class)
public class VideoPickerScreensTest {

    private File first, second;

    @Before
    public void setUp() throws Exception {
        // The store is reinstalled before each test, so the two videos added next are its only
        // entries, each added with the true flag.
        FakeMediaStore.install();
        first = FakeMediaStore.add("a.mp4", true);
        second = FakeMediaStore.add("b.mp4", true);
    }

    @Test
    public void twoPickedVideosGoThroughPatternChoiceToMergeVideo() {
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        ListView folders = picker.findViewById(R.id.folder_grid);
        // The folder list is filled off the main thread, so the click below would hit an empty
        // list without this wait.
        waitUntil(() -> folders.getAdapter() != null);
        folders.performItemClick(null, 0, 0);
        GridView grid = picker.findViewById(R.id.gallery_grid);
        // The taps go to positions 0 and then 1, and this is the order the Uris arrive in at the
        // merge screen.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.findViewById(R.id.layout_done).performClick();

        // This takes the intent the Done button started, so the pattern screen is built with its
        // extras.
        Intent toPattern = shadowOf(picker).getNextStartedActivity();
        CustomPatternSelection pattern = Robolectric.buildActivity(CustomPatternSelection.class, toPattern).setup().get();
        pattern.findViewById(R.id.side_by_side_lay1).performClick();

        Intent toMerge = shadowOf(pattern).getNextStartedActivity();
        assertEquals(MergeVideo.class.getName(), toMerge.getComponent().getClassName());
        Bundle bundle = toMerge.getBundleExtra("bundle");
        assertEquals(MergeModes.LEFTRIGHT, bundle.getInt("mode"));
        ParcelableUris uris = bundle.getParcelable("ParcelableUri");
        // These screens carry plain file paths parsed as Uris, with no file scheme, unlike the
        // Uri.fromFile values the newer picker returns.
        assertEquals(Arrays.asList(Uri.parse(first.getPath()), Uri.parse(second.getPath())), uris.getUris());
    }

    @Test
    public void selectVideoReturnsTheTappedVideo() {
        SelectVideo screen = Robolectric.buildActivity(SelectVideo.class).setup().get();
        GridView grid = screen.findViewById(R.id.gallery_grid);
        waitUntil(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Uri.parse(second.getPath()), shadowOf(screen).getResultIntent().getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(shadows = CountingRetriever.class)
    public void scansReleaseEveryRetrieverAndCursorTheyOpen() {
        // Queries for the media authority now go to TrackedStore, so each cursor the scans receive
        // is recorded.
        Robolectric.setupContentProvider(TrackedStore.class, MediaStore.AUTHORITY);
        PausedExecutorService scans = new PausedExecutorService();
        // AsyncTask work queues on this executor and runs only when runAll is called, after both
        // screens and the gallery fragment are set up.
        ShadowPausedAsyncTask.overrideExecutor(scans);
        Robolectric.buildActivity(SelectVideo.class).setup();
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        picker.getFragmentManager().beginTransaction().add(android.R.id.content, new GalleryFragment()).commitNow();
        // runAll returns the number of tasks it ran, so exactly three scans must have been queued,
        // one for each cursor counted below.
        assertEquals(3, scans.runAll());
        assertEquals(0, CountingRetriever.open.get());
        assertEquals(3, TrackedStore.cursors.size());
        for (Cursor cursor : TrackedStore.cursors) assertTrue(cursor.isClosed());
    }

    @Test
    public void scansEndingAfterTheScreensAreGoneAreDropped() {
        PausedExecutorService scans = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(scans);
        // The screen is destroyed while its scan still waits on the paused executor.
        Robolectric.buildActivity(SelectVideo.class).setup().destroy();
        ActivityController<VideoPickerActivity> picker = Robolectric.buildActivity(VideoPickerActivity.class).setup();
        picker.get().getFragmentManager().beginTransaction().add(android.R.id.content, new GalleryFragment()).commitNow();
        picker.destroy();
        // The scans finish only now, after both screens are gone; idling the main looper then
        // delivers their results, and the test passes as long as nothing throws.
        assertEquals(3, scans.runAll());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Counts the retrievers given a file and not yet released. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountingRetriever extends ShadowMediaMetadataRetriever {
        /**
         * It is raised on each setDataSource and lowered on each release, so any value above zero
         * counts retrievers left open.
         */
        static final AtomicInteger open = new AtomicInteger();

        @Implementation
        @Override
        protected void setDataSource(String path) {
            open.incrementAndGet();
            super.setDataSource(path);
        }

        @Implementation
        protected void release() {
            open.decrementAndGet();
        }
    }

    /** The media store, keeping each cursor it hands out. */
    public static class TrackedStore extends FakeMediaStore {
        /**
         * It is static so the test reaches it without the provider instance, and copy-on-write so
         * adds from scan threads and the test's reads do not clash.
         */
        static final List<Cursor> cursors = new CopyOnWriteArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, args, sortOrder);
            // The cursor is kept before it is handed on, so the test can later check that the
            // caller closed it.
            cursors.add(cursor);
            return cursor;
        }
    }
}
