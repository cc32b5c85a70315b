/*
 * Opens ShareActivity as it is reached after a merge, with an empty file under external storage
 * Movies/Merged passed by path. The tests check playback and the share chooser, the rating panel
 * that posts comments to a local FeedbackServer, the excellent-rating path, and the error dialog
 * shown when no video is given. Tests that post start a server into the shared server field;
 * stopServer closes it after each test and clears the feedback.base.url system property so nothing
 * carries into the next test. Whether feedback counts as given is read back from the same shared
 * preferences the screen writes.
 */
package com.torrolin.videomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.torrolin.videomerge.feedback.FeedbackTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import feedbackserver.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Stays null in tests that post no feedback, which the null check in stopServer allows for.
     */
    private FeedbackServer server;

    @After
    public void stopServer() {
        if (server != null) server.close();
        System.clearProperty("feedback.base.url");
    }

    private ShareActivity openAfterMerge() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies/Merged");
        // mkdirs creates the folder on first use; an existing folder is reused.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File video = new File(dir, "merge_video_1.mp4");
        // The file stays empty; createNewFile is skipped when an earlier test left it in place.
        assertTrue(video.isFile() || video.createNewFile());
        // "WhichActivity" marks the caller as the merge flow, and "uri" carries a plain file path,
        // not a content URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("WhichActivity", "mergeProcess")
                .putExtra("uri", video.getAbsolutePath());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private boolean feedbackGiven(ShareActivity activity) {
        // Mode 0 is private mode; the read gives false until the screen stores the flag under
        // "feedBack".
        return activity.getSharedPreferences("MY_PREFS_NAME", 0).getBoolean("feedBack", false);
    }

    @Test
    public void mergedVideoPlaysAndShareButtonOpensSendChooser() throws Exception {
        ShareActivity activity = openAfterMerge();
        VideoView videoView = activity.findViewById(R.id.videoviewShare);
        // The video view is given the merged file directly.
        assertTrue(shadowOf(videoView).getVideoURIString().endsWith("merge_video_1.mp4"));

        activity.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The share button starts a chooser rather than the send intent itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, so the receiving app
        // is never handed the raw file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.torrolin.videomerge.fileprovider", stream.getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
    }

    @Test
    public void goodRatingCommentReachesServerAndSuccessHidesPanel() throws Exception {
        // Started with false, the post is expected to succeed.
        server = FeedbackTestSupport.startServer(false);
        ShareActivity activity = openAfterMerge();
        // Choosing the good rating shows its comment field and submit button.
        activity.findViewById(R.id.show_good).performClick();
        ((EditText) activity.findViewById(R.id.plain_txt_input_good_Activity)).setText("Nice result");
        activity.findViewById(R.id.btn_submit_feedBack_good).performClick();

        // Waits on a condition instead of reading the flag at once, since the flag is stored only
        // once the submission completes.
        FeedbackTestSupport.await(() -> feedbackGiven(activity));
        List<JsonObject> got = server.received();
        assertEquals(1, got.size());
        assertEquals("Nice result", got.get(0).get("comment").getAsString());
        // The title "fromShare" tells the server which screen sent the comment.
        assertEquals("fromShare", got.get(0).get("title").getAsString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_rating).getVisibility());
        // On success the rating panel is replaced by the ad view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adviewShareFrag).getVisibility());
    }

    @Test
    public void offlineOrEmptyCommentIsNotSentAndServerFailureLeavesFeedbackUndone() throws Exception {
        // Started with true, the post is expected to end in the error toast below.
        server = FeedbackTestSupport.startServer(true);
        ShareActivity activity = openAfterMerge();
        activity.findViewById(R.id.show_bad).performClick();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The current network is kept so it can be restored; with none active, the submit stops at
        // the network check.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_submit_feedBack_bad).performClick();
        // The comment is still empty here, yet the toast is no_network, so the network check runs
        // before the empty-comment check.
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        activity.findViewById(R.id.btn_submit_feedBack_bad).performClick();
        assertEquals(activity.getString(R.string.empty_feedback), ShadowToast.getTextOfLatestToast());
        // Neither refusal hides the rating panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_rating).getVisibility());

        ((EditText) activity.findViewById(R.id.plain_txt_input_bad_Activity)).setText("Too slow");
        activity.findViewById(R.id.btn_submit_feedBack_bad).performClick();
        String error = activity.getString(R.string.error_occurred);
        // Waits until the error toast appears, then confirms the flag was not stored.
        FeedbackTestSupport.await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedbackGiven(activity));
    }

    @Test
    public void excellentRatingAsksForPlayReviewAndRecordsFeedback() throws Exception {
        ShareActivity activity = openAfterMerge();
        activity.findViewById(R.id.show_excellent).performClick();
        // No comment is typed, because the excellent path submits without one.
        activity.findViewById(R.id.btn_submit_feedBack_excellent).performClick();
        // Runs the posted review flow before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feedbackGiven(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_rating).getVisibility());
    }

    @Test
    public void missingVideoShowsErrorDialogThatClosesScreen() {
        // No "uri" extra is given, so there is no video to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("WhichActivity", "mergeProcess");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive_dia).performClick();
        // The dialog's positive button closes the screen.
        assertTrue(activity.isFinishing());
        activity.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the video is missing, share starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
