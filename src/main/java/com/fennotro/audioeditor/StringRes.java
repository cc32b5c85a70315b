package com.fennotro.audioeditor;

/**
 * Strings of the trimmer: its tutorial text and the SimpleDateFormat fields of the time picker.
 */
public abstract class StringRes {
    public static final int audioEditTutorialText = R.string.audio_edit_tutorial_text;
    public static final int hourPattern = R.string.audio_hour_pattern;
    public static final int minutePattern = R.string.audio_minute_pattern;
    public static final int secondPattern = R.string.audio_second_pattern;
    public static final int millisPattern = R.string.audio_millis_pattern;
}
