/*
 * Handles the outcome of a negative-feedback submission for ShareActivity. Success marks feedback
 * as given in its preferences and swaps the rating panel for the ad container, while failure shows
 * a generic error toast.
 */
package com.torrolin.videomerge;

import android.view.View;
import android.widget.Toast;

import com.torrolin.videomerge.feedback.FeedbackSubmitter;

class BadFeedbackCallback implements FeedbackSubmitter.SubmitCallback {

    private final ShareActivity activity;

    BadFeedbackCallback(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {

        // The stored flag makes setupViews hide the rating panel on later visits, and commit
        // writes it synchronously.
        activity.prefsEditor.putBoolean("feedBack", true);
        activity.prefsEditor.commit();
        activity.ratingLayout.setVisibility(View.GONE);
        activity.findViewById(R.id.adviewShareFrag).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(String message) {
        Toast.makeText(activity.getApplicationContext(),
                activity.getResources().getString(R.string.error_occurred),
                Toast.LENGTH_SHORT).show();
    }
}
