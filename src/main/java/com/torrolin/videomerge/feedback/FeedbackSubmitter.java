package com.torrolin.videomerge.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Submits user feedback via HTTP POST request to the backend API.
 * <p>
 * This utility sends structured feedback data using Retrofit and OkHttp. It also logs
 * the request body for debugging purposes and includes device and app-specific metadata.
 * </p>
 *
 * Usage example:
 * <pre>
 *     FeedbackSubmitter.submit(context, "Great app", "FeedbackType", null);
 * </pre>
 *
 * Logs the request and response data via a {@link HttpLoggingInterceptor}.
 *
 * Feedback data includes:
 * <ul>
 *     <li>User ID</li>
 *     <li>User type</li>
 *     <li>Comment</li>
 *     <li>Country and Language</li>
 *     <li>Device and App info</li>
 * </ul>
 *
 * @see FeedbackRequest
 * @see FeedbackApi
 */
public abstract class FeedbackSubmitter {

    public interface SubmitCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    /**
     * Base URL of the feedback service. The system property "feedback.base.url" points it at
     * another server, e.g. the local stand-in stubs/feedbackserver (the value must end in a slash).
     */
    static final String BASE_URL = "https://feedback-api.example/webservices/MobileApps/";

    /**
     * Sends asynchronously and returns at once, and callback may be null. A new OkHttpClient and
     * Retrofit are built on every call. The title argument becomes both key and title of the
     * request.
     */
    public static void submit(Context context, String comment,
                              String title, SubmitCallback callback) {
        FeedbackRequest request = new FeedbackRequest(comment, context,title);

        // Logging interceptor to show request/response details
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level writes headers and the full JSON body, comment and user id included, to the
        // log.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY); // Logs full body

        // Build OkHttp client with the logger
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        // Create Retrofit instance
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("feedback.base.url", BASE_URL))
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        FeedbackApi api = retrofit.create(FeedbackApi.class);
        Call<Object> call = api.submitFeedback(request);

        // The callbacks run on the main thread (the executor above), so a callback may touch
        // views or show toasts.
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Any 2xx code counts as success, and the response body is not inspected.
                if (response.isSuccessful()) {
                    Log.d("FeedbackSubmitter", "Feedback submitted successfully.");
                    if (callback != null) callback.onSuccess();
                } else {
                    if (callback != null) callback.onFailure(response.message());
                    Log.e("FeedbackSubmitter", "API call failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e("FeedbackSubmitter", "Error submitting feedback", t);
                // t.getMessage() can be null, so onFailure may receive null.
                if (callback != null) callback.onFailure(t.getMessage());
            }
        });
    }
}
