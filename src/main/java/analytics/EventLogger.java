package analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

/**
 * App analytics. No analytics backend is served, so events and screen views go to the log, and the
 * user properties (installation id, user type) are kept in the "AnalyticsPrefs" file, where the
 * feedback request reads them.
 */
public final class EventLogger {
    private static final String TAG = "EventLogger";
    public static final String PREFS_NAME = "AnalyticsPrefs";
    public static final String KEY_INSTALLATION_ID = "user_installation_id";
    public static final String KEY_USER_TYPE = "user_type";

    private EventLogger() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Gives this installation its id once; later calls keep the stored one. */
    public static void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_INSTALLATION_ID)) {
            prefs.edit().putString(KEY_INSTALLATION_ID, UUID.randomUUID().toString()).apply();
        }
        Log.d(TAG, "initialized, installation " + prefs.getString(KEY_INSTALLATION_ID, null));
    }

    public static void setUserPremium(Context context, boolean premium) {
        String userType = premium ? "premium" : "free";
        prefs(context).edit().putString(KEY_USER_TYPE, userType).apply();
        Log.d(TAG, "user_type = " + userType);
    }

    public static void logScreenView(Context context, String screenName) {
        Log.d(TAG, "screen_view: " + screenName);
    }

    public static void logEvent(Context context, String eventName, Map<String, ?> params) {
        Log.d(TAG, params == null ? eventName : eventName + " " + params);
    }
}
