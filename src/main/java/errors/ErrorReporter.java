package errors;

import android.content.Context;

import logging.ErrorLogger;

/** Static form of logging.ErrorLogger for callers that hold a Context. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void logException(Context context, Throwable throwable, String message) {
        new ErrorLogger().recordException(throwable, message);
    }
}
