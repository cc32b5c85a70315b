package merge;

import java.util.Locale;

/**
 * Merge styles and small helpers of the merge screen. The style is also the VideoProperty mode the
 * encoder reads: the style list's position plus one (side by side, top / bottom, one after another,
 * PIP). PIP is the mode in which the overlay views let the second source be dragged.
 */
public final class MergeUtil {
    public static final int STYLE_SIDE_BY_SIDE = 1;
    public static final int STYLE_TOP_BOTTOM = 2;
    public static final int STYLE_ONE_AFTER_ANOTHER = 3;
    public static final int STYLE_PIP = 4;
    public static final int STYLE_FLIP = 5;

    private MergeUtil() {
    }

    /** Milliseconds as hh:mm:ss.cc, for example 3723450 as "01:02:03.45". */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d.%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60, (ms % 1000) / 10);
    }

    /** The file name of a path without its extension, for example "/x/clip.one.mp4" as "clip.one". */
    public static String getAudioName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
