package logging;

import android.content.Context;
import android.util.Log;

/** Records caught exceptions and diagnostic events. No crash reporting service is used: both go to the log. */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public void recordException(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }

    public void recordEvent(Context context, String event) {
        Log.w(TAG, event);
    }
}
