package com.torrolin.videomerge;

import static com.torrolin.videomerge.FakeMediaStore.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import parcel.ParcelableUris;

/** The older picker screens, started by intent: folder list, grid, pattern choice, single pick. */
@RunWith(RobolectricTestRunner.class)
public class VideoPickerScreensTest {

    private File first, second;

    @Before
    public void setUp() throws Exception {
        FakeMediaStore.install();
        first = FakeMediaStore.add("a.mp4", true);
        second = FakeMediaStore.add("b.mp4", true);
    }

    @Test
    public void twoPickedVideosGoThroughPatternChoiceToMergeVideo() {
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        ListView folders = picker.findViewById(R.id.folder_grid);
        waitUntil(() -> folders.getAdapter() != null);
        folders.performItemClick(null, 0, 0);
        GridView grid = picker.findViewById(R.id.gallery_grid);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.findViewById(R.id.layout_done).performClick();

        Intent toPattern = shadowOf(picker).getNextStartedActivity();
        CustomPatternSelection pattern = Robolectric.buildActivity(CustomPatternSelection.class, toPattern).setup().get();
        pattern.findViewById(R.id.side_by_side_lay1).performClick();

        Intent toMerge = shadowOf(pattern).getNextStartedActivity();
        assertEquals(MergeVideo.class.getName(), toMerge.getComponent().getClassName());
        Bundle bundle = toMerge.getBundleExtra("bundle");
        assertEquals(MergeModes.LEFTRIGHT, bundle.getInt("mode"));
        ParcelableUris uris = bundle.getParcelable("ParcelableUri");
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
}
