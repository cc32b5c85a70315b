/*
 * Checks the feedback prompt end to end. A bad rating with a comment is posted to a local feedback
 * server, the action-taken preference is set, the dialog is cleared, and the prompt is not offered
 * again.
 */
package com.torrolin.videomerge.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.torrolin.videomerge.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import feedbackserver.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class SmartFeedbackManagerTest {
    private FeedbackServer server;

    @After
    public void stopServer() {
        // Stops the server and clears the base URL property so a later test does not reach a
        // stopped server.
        if (server != null) server.close();
        System.clearProperty("feedback.base.url");
    }

    private Dialog showPrompt(Activity activity) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        // The show_feedback flag must be true before eligibility is checked.
        activity.getSharedPreferences("MY_PREFS_NAME", 0).edit().putBoolean("show_feedback", true).commit();
        SmartFeedbackManager.showFeedbackIfEligible(activity);
        // Advancing the main looper by two seconds runs any delayed posts, so the prompt has
        // appeared by the time the static dialog field is read; null means it was not shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return SmartFeedbackManager.dialog;
    }

    @Test
    public void badRatingCommentIsSentAsCommentWithTitleFromMain() throws Exception {
        server = FeedbackTestSupport.startServer(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = showPrompt(activity);
        dialog.findViewById(R.id.bad).performClick();
        ((EditText) dialog.findViewById(R.id.report_comment_feed)).setText("Add more styles");
        dialog.findViewById(R.id.btn_rate_app).performClick();

        SharedPreferences prefs = activity.getSharedPreferences("MY_PREFS_NAME", 0);
        // The preference is written once the send finishes on another thread, so await idles the
        // main looper until it turns true.
        FeedbackTestSupport.await(() -> prefs.getBoolean("key_feedback_action_taken", false));
        List<JsonObject> got = server.received();
        assertEquals("Add more styles", got.get(0).get("comment").getAsString());
        assertEquals("FromMain", got.get(0).get("title").getAsString());
        assertNull(SmartFeedbackManager.dialog);

        // Once the action is taken the prompt is not offered again.
        assertNull(showPrompt(activity));
    }
}
