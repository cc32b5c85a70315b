/*
 * Tests the audio picker from query to result. A fake provider registered under the "media"
 * authority serves two fixed audio rows, the SelectAudio screen lists them, and a tap on a row
 * must return it as an AudioSelectionResult inside a "bundle" extra with RESULT_OK.
 */
package com.fennotro.audioeditor.audioSelection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import common.AudioSelectionResult;

@RunWith(RobolectricTestRunner.class)
public class SelectAudioTest {

    /** The device's MediaStore: two audio files. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Builds every row in the order of the requested projection, so the screen gets
            // exactly the columns it asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : new Object[][]{{"/music/a.mp3", 61000L, "a.mp3"}, {"/music/b.m4a", 2500L, "b.m4a"}}) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    // "_data" maps to the path, "duration" to the length, and every other column
                    // to the name; this holds only for the columns this screen requests.
                    builder.add(column.equals("_data") ? row[0] : column.equals("duration") ? row[1] : row[2]);
                }
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void tappedRowIsReturnedAsBundleAudioInfo() {
        // The provider is registered before the screen is built, and the count check right after
        // setup shows the rows are already loaded by then.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        Activity activity = Robolectric.buildActivity(SelectAudio.class).setup().get();
        // The list is taken as the first child of the content root.
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());

        // Position 1, id 1 is the second row, b.m4a, which is what the assertions then expect.
        list.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        AudioSelectionResult result = data.getBundleExtra("bundle").getParcelable("audioInfo");
        assertEquals("/music/b.m4a", result.getPath());
        assertEquals(2500L, result.getDuration());
        assertEquals("b.m4a", result.getName());
    }
}
