/*
 * Turns the "Nd Nh Nm Ns" strings that CountdownManager sends into display text, and binds text
 * views to those ticks. Each bind wraps the view in a listener, registers it with the manager and
 * stores it in the view's tag. Before that, any listener the tag already holds is removed, and the
 * view leaving its window removes the listener too. One bind shows a ticking time or a day count
 * and hides a container on expiry; the other shows a label followed by the day part only.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public abstract class CountdownFormatter {

    /**
     * Expiry is matched on the trimmed lowercase text, so " 0S " also counts.
     */
    public static String formatCountdown(Context context, String countdownValue) {
        String lowercaseValue = countdownValue.trim().toLowerCase();
        if (lowercaseValue.equals("0d 0h 0m 0s") || lowercaseValue.equals("0s")) {
            return "Expired";
        }
        
        if (countdownValue.isEmpty()) {
            return "";
        }

        try {
            int days = 0, hours = 0, minutes = 0, seconds = 0;
            // Splits on single spaces and takes each part's unit from its last letter. An unknown
            // suffix or an unparsable number leaves that unit at zero.
            String[] parts = countdownValue.split(" ");

            for (String part : parts) {
                if (part.endsWith("d")) {
                    days = parseUnit(part.replace("d", ""));
                } else if (part.endsWith("h")) {
                    hours = parseUnit(part.replace("h", ""));
                } else if (part.endsWith("m")) {
                    minutes = parseUnit(part.replace("m", ""));
                } else if (part.endsWith("s")) {
                    seconds = parseUnit(part.replace("s", ""));
                }
            }

            // "1d 2h 3m 4s" gives 86400 + 7200 + 180 + 4 = 93784 seconds, which is one day and
            // 7384 seconds.
            long totalSeconds = days * 24 * 3600L + hours * 3600L + minutes * 60L + seconds;

            long remainingDays = totalSeconds / (24 * 3600L);
            long remainingSeconds = totalSeconds % (24 * 3600L);

            // One day or more shows the whole-day count followed by a string resource. Less than a
            // day shows HH:MM:SS, so 7384 seconds gives "02:03:04".
            if (remainingDays >= 1) {
                 if (remainingSeconds > 0) {
                    return remainingDays + " " + context.getString(2131886206);
                } else {
                    return remainingDays + " " + context.getString(2131886206);
                }
            } else {
                long h = remainingSeconds / 3600;
                long m = (remainingSeconds % 3600) / 60;
                long s = remainingSeconds % 60;
                return String.format("%02d:%02d:%02d", h, m, s);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "00:00:00";
        }
    }

    private static int parseUnit(String value) {
        // Anything that is not an integer after trimming, including an empty string, becomes 0.
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Keeps only the day part, with its 'd' replaced by a space and a string resource. A zero day
     * count is shown as 1, so "0d 5h 3m 2s" ends as "1" plus that resource.
     */
    private static void bindDaysText(TextView textView, Context context, String countdown) {
        if (textView == null) return;
        StringBuilder dayText = new StringBuilder();

        String[] parts = countdown.split(" ");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.endsWith("d")) {
                dayText.append(part.replace("d", " " + context.getString(2131886206)));
            }
            if (i < parts.length - 1) {
                dayText.append("");
            }
        }

        String result = dayText.toString();
        if (result.equals("0 " + context.getString(2131886206))) {
            dayText = new StringBuilder("1 " + context.getString(2131886206));
        }

        // Another string resource and a space go in front of the day text.
        String label = context.getString(2131886354) + " ";
        textView.setText(label + dayText);

    }

    private static void updateCountdownView(TextView textView, View container, Runnable onExpired ,Context context, boolean isVisibility, String timeString) {
        if (textView == null) return;

        String lowercaseTimeString = timeString.trim().toLowerCase();
        // On expiry the container is hidden and the callback runs on every expired tick.
        // CountdownManager sends this string from onFinish.
        if (lowercaseTimeString.equals("0d 0h 0m 0s") || lowercaseTimeString.equals("0s")) {
            container.setVisibility(View.GONE);

            if (onExpired != null) {
                onExpired.run();
            }
            return;
        }

        String formatted = formatCountdown(context, timeString);
        textView.setText(formatted);
        // On every tick the container is shown or hidden by the fixed flag chosen at bind time.
        if (isVisibility) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }


    /**
     * Drops the listener an earlier bind left on this view. On the first bind the view is also
     * set to drop its listener when it leaves its window, as it does when its screen or dialog
     * is gone.
     */
    private static void releasePrevious(TextView textView) {
        // A tag that already holds a listener means an earlier bind added the detach hook, so only
        // the old listener is removed and no second hook is added.
        if (removeTaggedListener(textView)) return;
        textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // The tag keeps the listener after detach. A later bind removes it again, and
                // removing an absent listener leaves the manager's list unchanged.
                removeTaggedListener(view);
            }
        });
    }

    /** Returns false when the view's tag holds no countdown listener. */
    private static boolean removeTaggedListener(View view) {
        // instanceof also rejects a null tag.
        if (!(view.getTag() instanceof CountdownManager.CountdownListener)) return false;
        CountdownManager.getInstance().removeListener((CountdownManager.CountdownListener) view.getTag());
        return true;
    }


    public static void bindCountdownWithVisibility(Context context, TextView textView,
                                                   View timeBox, boolean showVisibility,
                                                   Runnable onExpired) {
        // The manager keeps this listener, and through it the view and context, until the view is
        // bound again or leaves its window. The tag lets callers find the listener again.
        CountdownManager.CountdownListener listener = (timeString) -> {
            updateCountdownView(
                    textView,
                    timeBox,
                    onExpired,
                    context,
                    showVisibility,
                    timeString
            );
        };

        // The old listener must be released before the new one is tagged, because the tag is the
        // only handle to the old one.
        releasePrevious(textView);
        CountdownManager.getInstance().addListener(listener);
        textView.setTag(listener);
    }


    public static void bindCountdown(Context context, TextView textView) {
        // Same bind steps as above, with a tick handler that shows only the day text.
        CountdownManager.CountdownListener listener = (timeString) -> bindDaysText(textView, context, timeString);
        releasePrevious(textView);
        CountdownManager.getInstance().addListener(listener);
        textView.setTag(listener);
    }
}
