/*
 * Tests the two-video merge screen end to end under Robolectric. Real short clips are made with
 * ffmpeg once per class, and their metadata is fed to the shadow retriever. open starts the screen
 * on the 2 s and 3 s clips and waits until the worker thread's reading reaches the main thread as
 * a total of 00:00:03.00. The helpers then choose options from pop-up lists, press save to capture
 * the VideoProperty sent to the encode service, and send the progress broadcasts the encoder would
 * send. Tests that broadcast do so only after save, because the broadcasts carry the destination
 * path that save yields.
 */
package com.torrolin.videomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrolin.videomerge.service.VideoEncodeService;
import com.torrolin.videomerge.service.VideoProperty;
import com.torrolin.videomerge.video_picker.SelectVideoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import app.ads.AdKey;
import app.ads.AdsPreferences;
import merge.MergeUtil;
import parcel.ParcelableUris;

@RunWith(RobolectricTestRunner.class)
public class MergeVideoTest {
    /**
     * Set once per class by makeVideos and shared by every test; path builds each clip's name
     * inside it.
     */
    private static File dir;

    /** Short real videos made by ffmpeg, 2, 3 and 4 s long, 320x240. */
    @BeforeClass
    public static void makeVideos() throws Exception {
        dir = Files.createTempDirectory("merge").toFile();
        for (int seconds = 2; seconds <= 4; seconds++) {
            // The testsrc and sine lavfi sources give a video and an audio stream; -t cuts both to
            // the given seconds and -shortest ends the file at the shorter stream.
            Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                    "-f", "lavfi", "-i", "sine", "-t", String.valueOf(seconds), "-shortest", path(seconds)).inheritIO().start();
            // A nonzero exit stops the whole class before any test runs, so missing clips never
            // show up as screen failures.
            assertEquals(0, p.waitFor());
        }
    }

    private static String path(int seconds) {
        return new File(dir, "v" + seconds + ".mp4").getPath();
    }

    /** Robolectric's retriever knows nothing by itself: it is told what ffmpeg wrote. */
    private static void describe(int seconds) {
        String path = path(seconds);
        // Duration is given in milliseconds as text: 2 seconds becomes "2000".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
    }

    private static void settle() {
        // Advances the main looper by 200 ms, which runs delayed posts and animations the clicks
        // trigger.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MergeVideo open() throws Exception {
        // Registers metadata for all three clips, including the 4 s one that later tests add or
        // swap in.
        for (int seconds = 2; seconds <= 4; seconds++) describe(seconds);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(new File(path(2))));
        uris.add(Uri.fromFile(new File(path(3))));
        Bundle bundle = new Bundle();
        // Wraps the URIs in the same "ParcelableUri" inside "bundle" form that the picker results
        // in addThroughPicker use.
        bundle.putParcelable("ParcelableUri", new ParcelableUris(uris));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergeVideo.class).putExtra("bundle", bundle);
        MergeVideo activity = Robolectric.buildActivity(MergeVideo.class, intent).setup().get();
        // Side by side is the default, and its total is the longer clip, 3 s, not the 2 + 3 = 5 s
        // sum.
        awaitTotal(activity, "00:00:03.00");
        settle();
        return activity;
    }

    /** The files are read on the screen's worker thread; the results come back to the main thread. */
    private static void awaitTotal(MergeVideo activity, String total) throws InterruptedException {
        // Polls up to 100 times 50 ms, about 5 s; the assertion after the loop then reports the
        // last text seen if the total never arrived.
        for (int i = 0; i < 100 && !total.equals(text(activity, R.id.total_duration)); i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals(total, text(activity, R.id.total_duration));
    }

    private static void choose(MergeVideo activity, int button, int position) {
        activity.findViewById(button).performClick();
        ListView list = activity.findViewById(R.id.pop_up_list);
        // getView builds a row view so the click goes through the adapter like a real tap on that
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static VideoProperty save(MergeVideo activity) {
        activity.findViewById(R.id.save_button).performClick();
        settle();
        // getNextStartedService removes the intent it returns, so each save call reads the service
        // start from its own click.
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(VideoEncodeService.class.getName(), started.getComponent().getClassName());
        return started.getParcelableExtra("videoProperty");
    }

    private static void broadcast(Intent progress) {
        // The action must equal the one the screen's receiver listens for, or the progress is
        // never seen.
        RuntimeEnvironment.getApplication().sendBroadcast(progress.setAction("myBroadcastMergeVideo"));
        settle();
    }

    /** The preview of the sources: the latest container's content layer. */
    private static ViewGroup previewLayer(MergeVideo activity) {
        // The latest container is the canvas's last child, and its first child holds the source
        // previews.
        ViewGroup canvas = activity.findViewById(R.id.structure_one_over_one);
        ViewGroup container = (ViewGroup) canvas.getChildAt(canvas.getChildCount() - 1);
        return (ViewGroup) container.getChildAt(0);
    }

    private static View find(View view, String text) {
        // Returns the first TextView, in depth-first order, whose text equals the given string, or
        // null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void savesSideBySideAndOpensShareWhenTheEncoderIsDone() throws Exception {
        MergeVideo activity = open();
        assertEquals(activity.getString(R.string.style_side), text(activity, R.id.style_label));
        // Two children in the preview layer means one preview for each source in side-by-side
        // mode.
        assertEquals(2, previewLayer(activity).getChildCount());

        VideoProperty property = save(activity);
        assertEquals(path(2), property.getSource_Path1());
        assertEquals(path(3), property.getSource_Path2());
        assertEquals(MergeUtil.STYLE_SIDE_BY_SIDE, property.getMode());
        // 3000 ms is the longer of the 2000 and 3000 ms clips, matching the total shown on open.
        assertEquals(3000, property.getTotal_duration());
        assertTrue(property.getDest_path().endsWith(".mp4"));

        broadcast(new Intent().putExtra("progress", 40).putExtra("time", "40 %").putExtra("pathVideo", property.getDest_path()));
        // The "40 %" text from the broadcast has to appear in the progress dialog shown by save.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "40 %"));
        // A progress of 100 with the completion text makes the screen open ShareActivity on the
        // destination path.
        broadcast(new Intent().putExtra("progress", 100).putExtra("time", activity.getString(R.string.progress_complete)).putExtra("pathVideo", property.getDest_path()));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(property.getDest_path(), share.getStringExtra("uri"));
    }

    @Test
    public void aFailedEncodeIsCountedAndOffersTheReport() throws Exception {
        MergeVideo activity = open();
        VideoProperty property = save(activity);
        // The "Failed" time together with an error message makes the screen add one to FailedFiles
        // and show a report dialog with its ok button visible.
        broadcast(new Intent().putExtra("progress", 10).putExtra("time", "Failed").putExtra("pathVideo", property.getDest_path()).putExtra("errorMessage", "Invalid data"));
        assertEquals(1, activity.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getInt("FailedFiles", 0));
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        assertEquals(View.VISIBLE, report.findViewById(R.id.ok).getVisibility());
    }

    @Test
    public void topBottomWithOneAfterAnotherPlaySumsTheVideos() throws Exception {
        MergeVideo activity = open();
        // In the style list, position 1 is top and bottom; in the play mode list, position 1 is
        // one after another, which sums the clips to 2 + 3 = 5 s.
        choose(activity, R.id.style_button, 1);
        assertEquals(activity.getString(R.string.style_up), text(activity, R.id.style_label));
        choose(activity, R.id.play_mode_button, 1);
        assertEquals(activity.getString(R.string.one_after_one), text(activity, R.id.play_mode_label));
        assertEquals("00:00:05.00", text(activity, R.id.total_duration));

        VideoProperty property = save(activity);
        assertEquals(MergeUtil.STYLE_TOP_BOTTOM, property.getMode());
        assertEquals("ONEAFTERANOTHER", property.getPlayMode());
        assertEquals(5000, property.getTotal_duration());
    }

    @Test
    public void oneAfterAnotherAddsAClipThroughThePickerAndSavesAllThree() throws Exception {
        MergeVideo activity = open();
        // Position 2 of the style list is one after another; after the 4 s clip is added, the
        // total becomes 2 + 3 + 4 = 9 s.
        choose(activity, R.id.style_button, 2);
        assertEquals(activity.getString(R.string.one_after_one), text(activity, R.id.style_label));
        addThroughPicker(activity, path(4));
        awaitTotal(activity, "00:00:09.00");

        VideoProperty property = save(activity);
        assertEquals(MergeUtil.STYLE_ONE_AFTER_ANOTHER, property.getMode());
        assertEquals(3, property.getVideoInfoArrayList().size());
    }

    @Test
    public void oneAfterAnotherLeavesOutAPickedFileThatCannotBeRead() throws Exception {
        MergeVideo activity = open();
        choose(activity, R.id.style_button, 2);
        // Nothing was written at this path and no metadata describes it, so the screen must leave
        // it out of both the list and the strip.
        addThroughPicker(activity, new File(dir, "unreadable.mp4").getPath());
        settle();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.audioList);
        assertEquals(2, list.getAdapter().getItemCount());
        // The strip is reached from the video container through its first child and then that
        // child's first child.
        ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_video_container)).getChildAt(0)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
    }

    private static void addThroughPicker(MergeVideo activity, String path) {
        activity.findViewById(R.id.replace_container).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Adding a clip opens the picker with request code 1180, and the result is routed back
        // under that code.
        assertEquals(1180, pick.requestCode);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(new File(path)));
        Bundle bundle = new Bundle();
        bundle.putParcelable("ParcelableUri", new ParcelableUris(uris));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("bundle", bundle));
    }

    @Test
    public void pipTrialGivesADraggableOverlayWhoseBoundsAreSavedAndASaveUsesATrial() throws Exception {
        MergeVideo activity = open();
        // Position 3 is picture in picture, which first shows a trial dialog whose text starts
        // with the 30 trials that remain by default.
        choose(activity, R.id.style_button, 3);
        AlertDialog pip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("30" + activity.getString(R.string.pip_trial), ((TextView) pip.findViewById(R.id.pip_trial)).getText().toString());
        // The dialog's lin_share_feedback button accepts the trial, and the style label and reset
        // button then show that picture in picture is on.
        pip.findViewById(R.id.lin_share_feedback).performClick();
        settle();
        assertEquals(activity.getString(R.string.style_pip), text(activity, R.id.style_label));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reset_overlay).getVisibility());

        View overlay = previewLayer(activity).getChildAt(1);
        // The touch starts at the overlay's middle width and three quarters of its height, then
        // moves 20 px right and 10 px down before the up.
        float x = overlay.getWidth() / 2f, y = overlay.getHeight() * 0.75f;
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 20, y + 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 20, y + 10, 0));
        settle();

        VideoProperty property = save(activity);
        assertEquals(MergeUtil.STYLE_PIP, property.getMode());
        assertTrue(property.getOverlayWidth() > 0);
        // After the drag to the right, the saved overlay centre lies in the right half of the
        // canvas.
        assertTrue(property.getCenterX() > property.getCanvasWidth() / 2f);

        broadcast(new Intent().putExtra("progress", 100).putExtra("time", activity.getString(R.string.progress_complete)).putExtra("pathVideo", property.getDest_path()));
        // A trial is used only once the encoder reports completion, so the remaining count drops
        // from 30 to 29 after this broadcast.
        assertEquals(29, new AdsPreferences(activity).getInt(AdKey.PIP_TRIAL_REMAINING, 30));
    }

    @Test
    public void pipWithoutTrialsLeftGoesToPremium() throws Exception {
        MergeVideo activity = open();
        // With no trials left, accepting the dialog opens PremiumActivity, and the style stays
        // side by side.
        new AdsPreferences(activity).putInt(AdKey.PIP_TRIAL_REMAINING, 0);
        choose(activity, R.id.style_button, 3);
        AlertDialog pip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.get_premium), ((TextView) pip.findViewById(R.id.pip_trial)).getText().toString());
        pip.findViewById(R.id.lin_share_feedback).performClick();
        settle();
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.style_side), text(activity, R.id.style_label));
    }

    @Test
    public void aChosenCanvasRatioAsksForTheOutputSize() throws Exception {
        MergeVideo activity = open();
        // Position 4 of the canvas list is 1:1; with a ratio chosen, save first asks for an output
        // size from five choices, and choice 3 gives 720 by 720.
        choose(activity, R.id.canvas_button, 4);
        assertEquals("1:1", text(activity, R.id.canvas_label));
        activity.findViewById(R.id.save_button).performClick();
        settle();
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.resize_list);
        assertEquals(5, sizes.getAdapter().getCount());
        sizes.performItemClick(null, 3, 3);
        settle();
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        VideoProperty property = started.getParcelableExtra("videoProperty");
        assertEquals(720, property.getVideo_width());
        assertEquals(720, property.getVideo_height());
    }

    @Test
    public void timelineReplacesAVideoThroughThePickerAndReordersThem() throws Exception {
        MergeVideo activity = open();
        ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_video_container)).getChildAt(0)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        // Tapping the first strip item opens SelectVideoActivity with request code 1178, and its
        // result carries the new clip as the intent's data.
        strip.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectVideoActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1178, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path(4)))));
        settle();
        // Swapping the 2 s clip for the 4 s one makes the side-by-side total the longer of 4 and 3
        // s, that is 4 s.
        assertEquals("00:00:04.00", text(activity, R.id.total_duration));

        // The timeline is read through reflection from a private field so the test can call
        // moveItem directly.
        java.lang.reflect.Field field = MergeVideo.class.getDeclaredField("timeline");
        field.setAccessible(true);
        ((timeline.TimelineView) field.get(activity)).moveItem(0, 1);
        settle();
        VideoProperty property = save(activity);
        assertEquals(path(3), property.getSource_Path1());
        assertEquals(path(4), property.getSource_Path2());
    }

    @Test
    public void addAudioOpensThePickerOnceAudioMayBeReadAndListsThePick() throws Exception {
        // The audio read permission is granted before the screen opens, so add_audio opens
        // SelectAudio at once.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        MergeVideo activity = open();
        activity.findViewById(R.id.tab_audio).performClick();
        activity.findViewById(R.id.add_audio).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.fennotro.audioeditor.audioSelection.SelectAudio.class.getName(), pick.intent.getComponent().getClassName());
        Bundle bundle = new Bundle();
        // The result uses the same "audioInfo" key inside "bundle" that SelectAudio returns.
        bundle.putParcelable("audioInfo", new common.AudioSelectionResult(path(4), 4000, "song"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("bundle", bundle));
        settle();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.audioList);
        // The pick has been handled once the list's count rises to 3.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void watermarkTapOffersPremium() throws Exception {
        // Robolectric installs the app at time 0, which counts as an old user, who has no watermark.
        ((MainApplication) RuntimeEnvironment.getApplication()).preferences.setOldUser(false);
        MergeVideo activity = open();
        ViewGroup canvas = activity.findViewById(R.id.structure_one_over_one);
        ViewGroup container = (ViewGroup) canvas.getChildAt(canvas.getChildCount() - 1);
        // The watermark is the latest container's second child, after the content layer, and it
        // must be an ImageView.
        View watermark = container.getChildAt(1);
        assertTrue(watermark instanceof ImageView);
        watermark.performClick();
        settle();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.findViewById(R.id.lin_go_premium).performClick();
        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // Choosing premium from the watermark options opens PremiumActivity with request code
        // 1111.
        assertEquals(1111, premium.requestCode);
    }

    @Test
    public void videoTutorialShowsOnFirstOpenAndRestartsFromTheButton() throws Exception {
        MergeVideo activity = open();
        View content = activity.findViewById(android.R.id.content);
        // On the first open the tutorial's video_click text is shown; Skip hides it and stores
        // showTutorialVideo as false.
        assertNotNull(find(content, activity.getString(R.string.video_click)));
        find(content, "Skip").performClick();
        assertFalse(activity.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getBoolean("showTutorialVideo", true));
        assertEquals(null, find(content, activity.getString(R.string.video_click)));

        // The tutorial button brings the same text back, even though the preference now says the
        // tutorial was skipped.
        activity.findViewById(R.id.tutorial).performClick();
        assertNotNull(find(content, activity.getString(R.string.video_click)));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MergeVideo activity = open();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // As asserted, pressing yes leaves the screen open, while pressing no finishes it.
        dialog.findViewById(R.id.yes_btn).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
