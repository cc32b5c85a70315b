/*
 * Gives the trimmer screen, its time picker dialog and the audio list row their layout resource
 * ids as constants.
 */
package com.fennotro.audioeditor;

/**
 * Layouts of the audio screens.
 */
public abstract class LayoutIds {
    public static final int activityAudioTrimmer = R.layout.activity_audio_trimmer;
    public static final int timePickerDialog = R.layout.dialog_audio_time_picker;
    public static final int audioListItem = R.layout.audio_list_item;
}
