/*
 * Checks that FileUtils.getPath returns a file Uri's path as is. For a content Uri whose stream
 * Robolectric serves, it should copy those bytes into a file under the cache directory and return
 * that file's path.
 */
package utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import logging.ErrorLogger;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resolvesFileUrisAndCopiesUnreadableContent() throws Exception {
        assertEquals("/sdcard/a.mp4", FileUtils.getPath(context, Uri.parse("file:///sdcard/a.mp4"), new ErrorLogger()));
        Uri uri = Uri.parse("content://com.example.docs/video/7");
        // Registers the bytes the shadow content resolver will serve for this Uri, since no
        // provider backs it.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        String path = FileUtils.getPath(context, uri, new ErrorLogger());
        assertTrue(path.startsWith(context.getCacheDir().getAbsolutePath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(path)));
    }
}
