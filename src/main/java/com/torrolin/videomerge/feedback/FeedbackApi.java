/*
 * Retrofit endpoint that posts a FeedbackRequest as the request body to store_feedback.php,
 * resolved against the caller's base URL.
 */
package com.torrolin.videomerge.feedback;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FeedbackApi {
    @POST("store_feedback.php")
    Call<Object> submitFeedback(@Body FeedbackRequest request);
}
