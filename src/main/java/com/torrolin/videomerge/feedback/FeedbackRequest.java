/*
 * Builds one feedback payload entirely in the constructor, using the JSON names given by the
 * SerializedName annotations. It reads the installation id and user type from the AnalyticsPrefs
 * store, takes the comment and key from the caller, and fills device, locale and app details from
 * DeviceInfo.
 */
package com.torrolin.videomerge.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

public class FeedbackRequest {
    @SerializedName("user_id") final String user_id;
    @SerializedName("user_type") final String user_type;
    @SerializedName("key") final String key;
    @SerializedName("comment") final String comment;
    @SerializedName("country") final String country;
    @SerializedName("language") final String language;
    @SerializedName("device") final String device;
    @SerializedName("app_version") final String app_version;
    @SerializedName("android_version") final String android_version;
    @SerializedName("app_name") final String app_name;
    @SerializedName("title") final String title;

    public FeedbackRequest(String comment, Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("AnalyticsPrefs",
                Context.MODE_PRIVATE);

        // A missing entry yields "not_set" here and for user_type below, so an unset preference
        // still produces a value in the payload.
        this.user_id = prefs.getString("user_installation_id", "not_set");

        this.user_type = prefs.getString("user_type", "not_set");

        this.key=key;

        this.comment = comment;
        this.country = DeviceInfo.getCountry();
        this.language = DeviceInfo.getLanguage();
        this.device = DeviceInfo.getDevice();
        this.app_version = DeviceInfo.getAppVersion(context);
        this.android_version = DeviceInfo.getAndroidVersion();
        this.app_name = DeviceInfo.getAppName(context);
        // The same key is sent twice, once as key and once as title.
        this.title = key;
    }
}
