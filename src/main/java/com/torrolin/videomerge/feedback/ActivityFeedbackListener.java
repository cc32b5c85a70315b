/*
 * Turns the outcome of a feedback submission into an effect on the given activity: on success it
 * records in preferences that the feedback action was taken, and on failure it shows a short
 * toast.
 */
package com.torrolin.videomerge.feedback;

import android.app.Activity;
import android.widget.Toast;

class ActivityFeedbackListener implements FeedbackSubmitter.SubmitCallback {
    final Activity activity;

    ActivityFeedbackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        SmartFeedbackManager.markActionTaken(activity);
    }

    @Override
    public void onFailure(String errorMessage) {
        Toast.makeText(activity, 2131886241, Toast.LENGTH_SHORT).show();
    }
}
