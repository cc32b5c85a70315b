package com.torrolin.videomerge.feedback;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public abstract class ReviewPrompter  {

    /**
     * Created lazily from the first activity passed in and reused for every later call.
     */
    private static ReviewManager reviewManager;

    /**
     * Requests an in-app review prompt from Google Play.
     *
     * @param activity The activity context used for showing the review prompt.
     */
    public static void requestReview(Activity activity) {

        if (reviewManager == null) {
            reviewManager = ReviewManagerFactory.create(activity);
        }

        // Two asynchronous steps: fetch a ReviewInfo, then launch the flow with it. Each
        // ReviewInfo serves one launch.
        reviewManager.requestReviewFlow()
                .addOnCompleteListener(task -> launchReviewFlow(activity, task));
    }

    /**
     * Launches the review flow if the request for review info was successful.
     *
     * @param activity The calling activity.
     * @param task     Task containing ReviewInfo from requestReviewFlow.
     */
    private static void launchReviewFlow(Activity activity, Task<ReviewInfo> task) {
        // If fetching the ReviewInfo fails, nothing is shown and the caller is not told.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            reviewManager.launchReviewFlow(activity, reviewInfo)
                    .addOnCompleteListener(ReviewPrompter::onReviewFlowComplete);
        }
    }

    /**
     * Called when the review flow has completed.
     *
     * @param task Task result after the review flow is finished.
     */
    private static void onReviewFlowComplete(Task<Void> task) {
    }
}
