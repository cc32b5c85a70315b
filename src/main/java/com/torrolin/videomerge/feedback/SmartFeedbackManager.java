/*
 * Decides whether to offer an in-app feedback prompt and then runs it. showFeedbackIfEligible
 * checks a Remote Config flag, a Pictures folder named after the app and three flags in the
 * MY_PREFS_NAME store, then shows a dialog two seconds later if the activity is not finishing. All
 * handlers share the one static dialog: the bad and fair icons switch it to a comment form that
 * sends text through FeedbackSubmitter, and the good icon switches it to a rating panel that
 * starts the Play review flow. Dismissal clears the field so a later call can build a fresh
 * dialog.
 */
package com.torrolin.videomerge.feedback;

import app.ads.RemoteConfigManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrolin.videomerge.R;

import java.io.File;

public abstract class SmartFeedbackManager {

    /**
     * Holds the dialog currently built; the handlers look up views and call dismiss through it,
     * and onDialogDismissed sets it back to null.
     */
    public static Dialog dialog;

    /**
     * Returns false when no network is active or when the active one is not connected.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs after the delay; an activity that has started finishing gets no dialog attached to it.
     */
    private static void showDialogIfActive(Activity activity) {
        if (!activity.isFinishing()) {
            showFeedbackDialog(activity);
        }
    }

    /**
     * Checks if the user is eligible to receive the feedback dialog and shows it if so.
     *
     * @param activity The activity context used for showing the dialog.
     */
    public static void showFeedbackIfEligible(Activity activity) {
        // The remote flag is checked first; when it is false, nothing else is read.
        if (!RemoteConfigManager.getRemoteBoolean("show_feedback")) {
            Log.d("SmartFeedbackManager", "Feedback dialog disabled via Remote Config.");
            return;
        }

        // A directory named after the app inside the public Pictures folder suppresses the prompt.
        File folder = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name)
        );
        if (folder.exists() && folder.isDirectory()) {
            Log.d("SmartFeedbackManager", "Feedback dialog disabled via folder");
            return;
        }

        // All three preference checks below read the same MY_PREFS_NAME store; feedBack is written
        // by markFeedbackGiven when the user goes to the rating flow.
        SharedPreferences legacyPrefs = activity.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        if (legacyPrefs.getBoolean("feedBack", false)) {
            Log.d("SmartFeedbackManager", "Feedback dialog disabled via legacyPrefs");
            return;
        }

        SharedPreferences mainPrefs = activity.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        // Unlike the other two flags, this one must be stored as true, since its default of false
        // suppresses the prompt; nothing in this class writes it.
        if (!mainPrefs.getBoolean("show_feedback", false)) {
            Log.d("SmartFeedbackManager", "Feedback dialog disabled via mainPrefs");
            return;
        }

        SharedPreferences feedbackPrefs = activity.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        // Set by markActionTaken, either after a successful comment submission or when the rating
        // flow starts.
        if (feedbackPrefs.getBoolean("key_feedback_action_taken", false)) {
            Log.d("SmartFeedbackManager", "Feedback dialog disabled via KEY_FEEDBACK_ACTION_TAKEN");
            return;
        }

        // The show is posted 2000 ms later on the main thread, so the activity may finish in
        // between, which showDialogIfActive checks.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> showDialogIfActive(activity),
                2000
        );
    }

    /**
     * Displays a custom feedback dialog to the user with optional comment or rating input.
     *
     * @param activity The activity in which the dialog is shown.
     */
    private static void showFeedbackDialog(Activity activity) {
        // A second call while the dialog is showing returns without building another on top of it.
        if (dialog != null && dialog.isShowing()) return;

        dialog = new Dialog(activity);
        // requestFeature has to come before setContentView, because the window rejects feature
        // requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.prompt_layout);
        // Back presses and outside taps do not close it, so the dialog goes away only through the
        // dismiss button or a completed comment or rating action.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LinearLayout promptLayout = dialog.findViewById(R.id.promptLayout);
        LinearLayout commentLayout = dialog.findViewById(R.id.commentLayout);
        LinearLayout ratingLayout = dialog.findViewById(R.id.ratingLayout);

        ImageView bad = dialog.findViewById(R.id.bad);
        ImageView fair = dialog.findViewById(R.id.fair);
        ImageView good = dialog.findViewById(R.id.good);
        Button btnDismiss = dialog.findViewById(R.id.btn_dismiss);

        TextView header = dialog.findViewById(R.id.headerText);
        header.setText(activity.getString(R.string.love_using) + " " +
                activity.getString(R.string.app_name) + " ?");

        // Bad and fair share one listener that leads to the comment form, while good leads to the
        // rating panel.
        View.OnClickListener commentListener = view ->
                showCommentForm(promptLayout, commentLayout, btnDismiss, activity, view);

        bad.setOnClickListener(commentListener);
        fair.setOnClickListener(commentListener);

        good.setOnClickListener(view ->
                showRatingOptions(promptLayout, ratingLayout, btnDismiss, activity, view)
        );

        btnDismiss.setOnClickListener(SmartFeedbackManager::dismissDialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // The width is 90% of the screen, e.g. 972 px on a 1080 px wide display, and the
            // height wraps the content.
            lp.width = (int) (metrics.widthPixels * 0.9);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            window.getAttributes().windowAnimations = R.style.DialogSlideAndFadeAnimation;
        }

        // Clearing the static field on dismissal keeps it from holding a closed dialog and,
        // through it, the activity.
        dialog.setOnDismissListener(SmartFeedbackManager::onDialogDismissed);
        dialog.show();
    }

    /**
     * Shows the comment form layout and submits user input as feedback.
     */
    private static void showCommentForm(
            LinearLayout promptLayout, LinearLayout commentLayout, Button btnDismiss,
            Activity activity, View view) {

        // The dismiss button is hidden along with the question, so the user can leave the form
        // only by submitting.
        promptLayout.setVisibility(LinearLayout.GONE);
        commentLayout.setVisibility(LinearLayout.VISIBLE);
        btnDismiss.setVisibility(Button.GONE);

        // These views are looked up through the static field, which assumes it still points at the
        // dialog the click came from.
        EditText commentEditText = dialog.findViewById(R.id.report_comment_feed);
        Button btnRateApp = dialog.findViewById(R.id.btn_rate_app);
        btnRateApp.setOnClickListener(v -> submitTypedFeedback(activity, commentEditText, v));
    }

    /**
     * Shows the rating layout allowing users to rate and review the app on Google Play.
     */
    private static void showRatingOptions(
            LinearLayout promptLayout, LinearLayout ratingLayout, Button btnDismiss,
            Activity activity, View view) {

        promptLayout.setVisibility(LinearLayout.GONE);
        ratingLayout.setVisibility(LinearLayout.VISIBLE);
        btnDismiss.setVisibility(Button.GONE);

        Button btnRateGoogle = dialog.findViewById(R.id.btn_rate_google);
        btnRateGoogle.setOnClickListener(v -> rateAndReview(activity, v));
    }

    /**
     * Submits typed feedback from the comment form to the backend.
     */
    private static void submitTypedFeedback(
            Activity activity,
            EditText commentEditText,
            View v) {

        // Connectivity is checked first, so an empty comment sent while offline is reported as a
        // missing connection rather than as empty text.
        if (isNetworkAvailable(activity)) {
            // Trimming makes a comment of only whitespace count as empty, and it is rejected with
            // a toast.
            String comment = commentEditText.getText().toString().trim();
            if (!comment.isEmpty()) {
                // The dialog closes right after the request is queued, and the result arrives
                // later through ActivityFeedbackListener. That listener marks the action taken
                // only on success, so a failed send leaves the prompt eligible.
                FeedbackSubmitter.submit(activity, comment, "FromMain",
                        new ActivityFeedbackListener(activity));
                dialog.dismiss();
            } else {
                Toast.makeText(activity, R.string.empty_comment, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests Google Play's in-app review flow if network is available.
     */
    private static void rateAndReview(
            Activity activity,  View v) {

        if (isNetworkAvailable(activity)) {
            ReviewPrompter.requestReview(activity);
            // Both flags are set as soon as the review is requested, without waiting for the Play
            // flow, and either one alone stops showFeedbackIfEligible.
            markActionTaken(activity);
            markFeedbackGiven(activity);
            dialog.dismiss();
        } else {
            Toast.makeText(activity, R.string.no_internet_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismiss button handler to close the dialog.
     */
    private static void dismissDialog(View v) {
        // Closing without choosing writes no flag, so the prompt can appear again on a later
        // eligible call.
        dialog.dismiss();
    }

    /**
     * Cleans up the dialog reference on dismissal.
     */
    private static void onDialogDismissed(DialogInterface d) {
        dialog = null;
    }

    /**
     * Marks that the user has provided feedback to avoid showing the dialog again.
     */
    private static void markFeedbackGiven(Context context) {
        // apply writes in the background, and showFeedbackIfEligible reads this flag on later
        // calls.
        SharedPreferences.Editor editor = context
                .getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("feedBack", true);
        editor.apply();
    }
    /**
     * Package-private so that ActivityFeedbackListener can call it after a successful submission.
     */
    static void markActionTaken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_feedback_action_taken", true).apply();
    }
}
