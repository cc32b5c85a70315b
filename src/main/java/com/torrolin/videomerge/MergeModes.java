package com.torrolin.videomerge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.torrolin.videomerge.textstyling.CustomTypefaceSpan;

import java.util.concurrent.TimeUnit;

/**
 * Mode ids passed to MergeVideo as the "mode" extra, together with small helpers for styled text,
 * dp conversion, file names and time strings.
 */
public class MergeModes {
    public static int DEFAULT = 0;
    public static int LEFTRIGHT = 1;
    public static int SEQUENCE = 2;
    public static int UPDOWN = 3;

    /**
     * Spans the whole label with the given typeface and returns a copy of the styled text.
     */
    public static CharSequence getSpannableString(Context context, Typeface ttf, String labelText)
    {
        SpannableString spannableString = new SpannableString(labelText);
        spannableString.setSpan(new CustomTypefaceSpan(ttf),
                0, labelText.length(), 0);
        SpannableStringBuilder labelSpannableBuilder = new SpannableStringBuilder().
                append(spannableString);
        return labelSpannableBuilder.subSequence(0, labelSpannableBuilder.length());
    }

    public int dpToPx(Context context, int dp) {
        context.getResources();
        // Uses the system display density; for example, 10 dp at density 2.0 gives 20 px, and the
        // fraction is truncated by the int cast.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Takes the text after the last '/' and before the last '.' when that dot comes after the
     * slash: "/a/clip.mp4" gives "clip", while "/dir.v/file" gives "file". Returns "" if substring
     * throws.
     */
    public static String extractFileNameWithoutSuffix(String filePath) {
        try {
            int slashPos = filePath.lastIndexOf("/");
            int suffixPos = filePath.lastIndexOf(".");
            return filePath.substring(slashPos+1, suffixPos > slashPos ? suffixPos : filePath.length());
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Formats as hours:minutes:seconds.hundredths; for example, 3723456 ms gives "01:02:03.45",
     * with the hundredths coming from 456 / 10 = 45.
     */
    public static String getTimeString(long millis) {
        return String.format("%02d:%02d:%02d.%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1),
                TimeUnit.MILLISECONDS.toMillis(millis) % TimeUnit.SECONDS.toMillis(1) / 10);
    }
}
