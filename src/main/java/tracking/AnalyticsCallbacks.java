package tracking;

import android.content.Context;

import java.util.Map;

/** Analytics entry points; the application implements them over analytics.EventLogger. */
public interface AnalyticsCallbacks {
    void logScreenView(Context context, String screenName);

    void logEvent(Context context, String eventName, Map eventParams);
}
