/*
 * Runs VideoEncodeService end to end on real media. ffmpeg builds two short clips and an audio
 * file once, property builds a VideoProperty for a style and play mode, and encode starts the
 * service and waits on its broadcasts. ffprobe then checks the output's size, audio stream and
 * length. A shadow makes media scans answer at once so the service reaches its completion step.
 * Further tests cover a broken input, a reversed audio entry, cancelling, and the ffmpeg commands
 * built for watermarks and picture-in-picture overlays.
 */
package com.torrolin.videomerge.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fennotro.audioeditor.AudioInfo;
import com.torrolin.videomerge.ImageUtil;
import com.torrolin.videomerge.JniUtils;
import com.torrolin.videomerge.R;
import com.torrolin.videomerge.SavedVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import merge.MergeUtil;

/** Merges made by VideoEncodeService with Debian's ffmpeg, checked with ffprobe. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VideoEncodeServiceTest.ScanNow.class)
public class VideoEncodeServiceTest {

    /** The platform's scanner answers with the file's Uri; Robolectric's never answers. */
    @Implements(MediaScannerConnection.class)
    public static class ScanNow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Calls the listener at once, on the calling thread, for each path, passing that
            // path's file Uri.
            for (String path : paths) callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }

    /**
     * Temporary folder holding the generated media; it is created on the first media call and
     * reused while set, so ffmpeg runs once rather than for each test.
     */
    private static File media;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();

    private static String run(String... command) throws Exception {
        // Error output is merged into standard output, so a failing command's messages become the
        // assertion message below.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
        }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString().trim();
    }

    private static File media(String name) throws Exception {
        if (media == null) {
            media = Files.createTempDirectory("encode").toFile();
            // These are two 2 s clips at 25 fps, each with a tone, one 320x240 and one 240x320,
            // plus a 3 s audio-only file; these sizes are the ones property passes to
            // getInputDimensionsWithoutBlackBarsJni.
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i",
                    "sine=frequency=440", "-t", "2", "-shortest", "-pix_fmt", "yuv420p", media + "/a.mp4");
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=240x320:rate=25", "-f", "lavfi", "-i",
                    "sine=frequency=660", "-t", "2", "-shortest", "-pix_fmt", "yuv420p", media + "/b.mp4");
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=880", "-t", "3", media + "/s.m4a");
        }
        return new File(media, name);
    }

    /**
     * Times are in milliseconds, and crop end and duration are both end minus start: 0 to 2000
     * gives 2000, and a reversed pair such as 1500 to 500 gives -1000.
     */
    private static AudioInfo entry(File file, long start, long end, boolean video) {
        AudioInfo info = new AudioInfo();
        info.setPath(file.getPath());
        info.setStartTime(start);
        info.setEndTime(end);
        info.setCropEndTime(end - start);
        info.setDuration(end - start);
        info.setVideo(video);
        return info;
    }

    /** The VideoProperty MergeVideo.startMerge sends for two 2 s videos and one audio track. */
    private VideoProperty property(File first, int style, PlayMode playMode, int w, int h) throws Exception {
        // When inTurn is set the clips play one after the other, for a total of 4000 ms; otherwise
        // they play together and the total is 2000 ms.
        boolean inTurn = style == MergeUtil.STYLE_ONE_AFTER_ANOTHER || playMode == PlayMode.ONEAFTERANOTHER;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), app.getString(R.string.folder_name));
        dir.mkdirs();
        VideoProperty vp = new VideoProperty();
        vp.setSource_Path1(first.getPath());
        vp.setSource_Path2(media("b.mp4").getPath());
        vp.setDest_path(new File(dir, "merge_video_" + System.nanoTime() + ".mp4").getPath());
        vp.setMode(style);
        vp.setPlayMode(playMode);
        vp.setTotal_duration(inTurn ? 4000 : 2000);
        vp.setVideo1Duration(2000);
        vp.setVideo2Duration(2000);
        // d holds the two sources' sizes in entries 0 to 3 and the canvas size in entries 4 and 5.
        int[] d = JniUtils.getInputDimensionsWithoutBlackBarsJni(app, style, 320, 240, 240, 320);
        int[] canvas = w > 0 ? JniUtils.getResizeDimensJni(app, d[4], d[5], w, h) : new int[]{d[4], d[5]};
        // r rescales the source sizes to the chosen canvas; with no chosen size the canvas equals
        // d[4] and d[5], so r is 1 and the sizes pass through unchanged.
        float r = (float) canvas[0] / d[4];
        vp.setSource_width1(Math.round(d[0] * r));
        vp.setSource_height1(Math.round(d[1] * r));
        vp.setSource_width2(Math.round(d[2] * r));
        vp.setSource_height2(Math.round(d[3] * r));
        vp.setVideo_width(w > 0 ? w : canvas[0]);
        vp.setVideo_height(w > 0 ? h : canvas[1]);
        ArrayList<VideoInfo> videos = new ArrayList<>();
        // Only the one-after-another style gets the list of video files; the other styles send an
        // empty list.
        if (style == MergeUtil.STYLE_ONE_AFTER_ANOTHER) {
            for (File f : new File[]{first, media("b.mp4")}) {
                VideoInfo v = new VideoInfo();
                v.setPath(f.getPath());
                videos.add(v);
            }
        }
        vp.setVideoInfoArrayList(videos);
        ArrayList<AudioInfo> audio = new ArrayList<>();
        audio.add(entry(first, 0, 2000, true));
        // When the clips play in turn, the second clip's audio starts at 2000 ms, so it follows
        // the first clip's audio instead of overlapping it.
        audio.add(entry(media("b.mp4"), inTurn ? 2000 : 0, inTurn ? 4000 : 2000, true));
        // The extra track adds the stretch from 500 to 1500 ms of s.m4a, a 1000 ms entry.
        audio.add(entry(media("s.m4a"), 500, 1500, false));
        vp.setAudioInfoArrayList(audio);
        // The watermark flag is on only for picture-in-picture here;
        // theWatermarkIsOverlaidForUnpaidUsersOnly sets it directly.
        vp.setShowWaterMark(style == MergeUtil.STYLE_PIP);
        return vp;
    }

    /** Starts the service as MergeVideo does and waits for its failure or completion broadcast. */
    private Intent encode(VideoProperty vp) throws Exception {
        // The list is cleared so the progress check after each case sees only that encode's
        // broadcasts.
        broadcasts.clear();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        app.registerReceiver(receiver, new IntentFilter("myBroadcastMergeVideo"), Context.RECEIVER_NOT_EXPORTED);
        Intent start = new Intent(app, VideoEncodeService.class).putExtra("videoProperty", vp);
        Robolectric.buildService(VideoEncodeService.class, start).create().startCommand(0, 1);
        // The loop runs up to 1200 rounds of 50 ms, about a minute. Each round idles the main
        // looper so broadcasts are delivered, then checks whether the latest one carries a failure
        // or the encoded text in its time extra.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent last = broadcasts.isEmpty() ? null : broadcasts.get(broadcasts.size() - 1);
            String time = last == null ? null : last.getStringExtra("time");
            if ("Failed".equals(time) || app.getString(R.string.video_encoded).equals(time)) {
                app.unregisterReceiver(receiver);
                return last;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no end broadcast");
    }

    @Test
    public void mergesInEachStyleAndPlayModeToTheCanvasSizeAndLength() throws Exception {
        // Granted so the service may post the notification that is checked at the end.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // style, play mode, chosen size (0 = from the sources), expected size, expected seconds
        Object[][] cases = {
                {MergeUtil.STYLE_SIDE_BY_SIDE, PlayMode.SEQUENCE, 0, 0, 666, 320, 2.0},
                {MergeUtil.STYLE_SIDE_BY_SIDE, PlayMode.ONEAFTERANOTHER, 640, 360, 640, 360, 4.0},
                {MergeUtil.STYLE_TOP_BOTTOM, PlayMode.SEQUENCE, 0, 0, 320, 666, 2.0},
                {MergeUtil.STYLE_TOP_BOTTOM, PlayMode.ONEAFTERANOTHER, 0, 0, 320, 666, 4.0},
                {MergeUtil.STYLE_PIP, PlayMode.SEQUENCE, 0, 0, 320, 240, 2.0},
                {MergeUtil.STYLE_PIP, PlayMode.ONEAFTERANOTHER, 0, 0, 320, 240, 4.0},
                {MergeUtil.STYLE_ONE_AFTER_ANOTHER, PlayMode.ONEAFTERANOTHER, 0, 0, 320, 240, 4.0},
        };
        for (Object[] c : cases) {
            VideoProperty vp = property(media("a.mp4"), (int) c[0], (PlayMode) c[1], (int) c[2], (int) c[3]);
            Intent done = encode(vp);
            String what = "style " + c[0] + " " + c[1];
            assertEquals(what, 100, done.getIntExtra("progress", 0));
            String path = done.getStringExtra("pathVideo");
            String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                    "-of", "default=nw=1", path);
            // ffprobe prints width and height on consecutive lines, so the pair is matched as one
            // substring.
            assertTrue(what + ": " + probe, probe.contains("width=" + c[4] + "\nheight=" + c[5]));
            assertTrue(what + ": " + probe, probe.contains("codec_type=audio"));
            // The offset 9 is the length of "duration=". The rest of the trimmed output is parsed,
            // which needs the format duration to be the last line ffprobe prints.
            double seconds = Double.parseDouble(probe.substring(probe.indexOf("duration=") + 9));
            // Lengths must match within 0.1 s: 2 s when the clips play together and 4 s when they
            // play in turn.
            assertEquals(what, (double) c[6], seconds, 0.1);
            // saved videos lists the folder the merge wrote into
            assertEquals(app.getString(R.string.outputDir), new File(path).getParentFile().getName());
            // MergeVideo and MainActivity take this text as the end of the job
            assertEquals(app.getString(R.string.progress_complete), done.getStringExtra("time"));
            assertEquals(app.getString(R.string.completed), done.getStringExtra("time"));
            // At least one broadcast must carry progress below 100; the default of 100 keeps
            // broadcasts without a progress extra from counting.
            assertTrue(what, broadcasts.stream().anyMatch(b -> b.getIntExtra("progress", 100) < 100));
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification tagged "video" with id 112 must open SavedVideos when tapped.
        Intent opened = shadowOf(shadowOf(nm).getNotification("video", 112).contentIntent).getSavedIntent();
        assertEquals(SavedVideos.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aBrokenInputEndsInTheFailurePath() throws Exception {
        // A text file with a video name, placed next to the generated media, so the failure
        // message can be checked for its name.
        File broken = new File(media("a.mp4").getParent(), "broken.mp4");
        try (FileWriter w = new FileWriter(broken)) {
            w.write("not a video");
        }
        VideoProperty vp = property(broken, MergeUtil.STYLE_SIDE_BY_SIDE, PlayMode.SEQUENCE, 0, 0);
        Intent done = encode(vp);
        assertEquals("Failed", done.getStringExtra("time"));
        assertNotNull(done.getStringExtra("errorMessage"));
        assertTrue(done.getStringExtra("errorMessage"), done.getStringExtra("errorMessage").contains("broken.mp4"));
        // A failed encode leaves no output file at the destination.
        assertFalse(new File(vp.getDest_path()).exists());
    }

    @Test
    public void anAudioEntryEndingBeforeItStartsIsLeftOut() throws Exception {
        VideoProperty vp = property(media("a.mp4"), MergeUtil.STYLE_SIDE_BY_SIDE, PlayMode.SEQUENCE, 0, 0);
        // Appends a fourth entry whose end comes before its start; the encode must still reach
        // progress 100.
        vp.getAudioInfoArrayList().add(entry(media("s.m4a"), 1500, 500, false));
        assertEquals(100, encode(vp).getIntExtra("progress", 0));
    }

    @Test
    public void aCancelBroadcastStopsTheEncode() throws Exception {
        VideoProperty vp = property(media("a.mp4"), MergeUtil.STYLE_SIDE_BY_SIDE, PlayMode.SEQUENCE, 0, 0);
        Intent start = new Intent(app, VideoEncodeService.class).putExtra("videoProperty", vp);
        ServiceController<VideoEncodeService> service = Robolectric.buildService(VideoEncodeService.class, start).create().startCommand(0, 1);
        // The cancel broadcast is limited to this package and sets isCancelled; idling the main
        // looper then delivers it to the running service.
        app.sendBroadcast(new Intent(VideoEncodeService.ACTION_CANCEL).setPackage(app.getPackageName()).putExtra("isCancelled", true));
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is read before destroy, so it reflects the service stopping itself on cancel
        // rather than being torn down by the test.
        boolean stopped = shadowOf(service.get()).isStoppedBySelf();
        service.destroy();
        assertTrue(stopped);
    }

    @Test
    public void theWatermarkIsOverlaidForUnpaidUsersOnly() throws Exception {
        // The returned path must point to a PNG image, going by the codec ffprobe reports.
        String watermark = ImageUtil.createWatermarkBitmap(app, 320);
        assertEquals("png", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0", watermark));
        VideoProperty vp = property(media("a.mp4"), MergeUtil.STYLE_SIDE_BY_SIDE, PlayMode.SEQUENCE, 0, 0);
        for (boolean unpaid : new boolean[]{true, false}) {
            vp.setShowWaterMark(unpaid);
            // The watermark path appears among the command arguments exactly when showWaterMark is
            // set.
            String[] command = JniUtils.multiAudioVideoLoopCommand(app, 2000, new AudioInfo[0], vp, new VideoInfo[0], vp.getDest_path(), watermark);
            assertEquals(unpaid, Arrays.asList(command).contains(watermark));
        }
    }

    @Test
    public void aPipOverlayPlacedOnThePreviewKeepsItsPlaceOnTheOutput() throws Exception {
        VideoProperty vp = property(media("a.mp4"), MergeUtil.STYLE_PIP, PlayMode.SEQUENCE, 0, 0);
        // a 640x480 preview of the 320x240 output; a 200x160 overlay at (100, 50) turned by 90 degrees
        vp.setCanvasWidth(640);
        vp.setCanvasHeight(480);
        vp.setOverlayWidth(200);
        vp.setOverlayHeight(160);
        vp.setOverlayRotation(90);
        vp.setOverlayFinalWidth(200);
        vp.setOverlayFinalHeight(200);
        vp.setOverlayFinaX(100);
        vp.setOverlayFinaY(30);
        String[] command = JniUtils.multiAudioVideoLoopCommand(app, 2000, new AudioInfo[0], vp, new VideoInfo[0], vp.getDest_path(), "");
        // The filter graph is the argument right after -filter_complex.
        String graph = command[Arrays.asList(command).indexOf("-filter_complex") + 1];
        // The expected graph halves every preview value, as the 640-wide preview maps to the
        // 320-wide output this style gives: 200x160 becomes 100x80, the final 200x200 becomes
        // 100x100, and (100, 30) becomes (50, 15).
        assertTrue(graph, graph.contains("scale=100:80,"));
        assertTrue(graph, graph.contains("rotate=a=90.000000*PI/180:ow=100:oh=100"));
        assertTrue(graph, graph.contains("[b1][v1]overlay=50:15"));
    }
}
