/*
 * Copies the library's R.id values into constants, grouped by the screen that holds the views: the
 * audio list row, the trimmer and its time picker dialog. Code for these screens looks views up
 * through these names. Because they are static final fields of an abstract class, they are read
 * without creating an instance.
 */
package com.fennotro.audioeditor;

/**
 * View ids of the audio list row, the trimmer and its time picker dialog.
 */
public abstract class IdRes {
    // audio list row
    public static final int editButton = R.id.editButton;
    public static final int deleteButton = R.id.deleteButton;
    public static final int selectCheckBox = R.id.selectCheckBox;
    /**
     * Holds the same R.id.rangeSeekbar as rangeSeekbar further down, so the list row and the
     * trimmer find their range bar under one view id.
     */
    public static final int rangeSeekBar = R.id.rangeSeekbar;
    public static final int controlsLayout = R.id.controlsLayout;
    public static final int disabledOverlay = R.id.disabledOverlay;
    public static final int audioNameText = R.id.audioNameText;
    public static final int startTimeText = R.id.startTimeText;
    public static final int endTimeText = R.id.endTimeText;
    // trimmer
    public static final int rootLayout = R.id.rootLayout;
    public static final int titleLayout = R.id.titleLayout;
    public static final int cancelButton = R.id.cancelButton;
    public static final int doneButton = R.id.doneButton;
    public static final int playButton = R.id.playButton;
    public static final int durationText = R.id.durationText;
    public static final int selectionText = R.id.selectionText;
    public static final int playbackTimeText = R.id.playbackTimeText;
    public static final int rangeSeekbar = R.id.rangeSeekbar;
    public static final int leftTimeText = R.id.leftTimeText;
    public static final int rightTimeText = R.id.rightTimeText;
    public static final int startIncreaseButton = R.id.startIncreaseButton;
    public static final int startDecreaseButton = R.id.startDecreaseButton;
    public static final int endIncreaseButton = R.id.endIncreaseButton;
    public static final int endDecreaseButton = R.id.endDecreaseButton;
    public static final int loopCheckBox = R.id.loopCheckBox;
    public static final int cursor = R.id.cursor;
    // time picker dialog
    public static final int hoursPicker = R.id.hoursPicker;
    public static final int minutesPicker = R.id.minutesPicker;
    public static final int secondsPicker = R.id.secondsPicker;
    public static final int millisPicker = R.id.millisPicker;
    public static final int timePickerDoneButton = R.id.timePickerDoneButton;
}
