/*
 * Drives the trimmer screen under Robolectric. Each test builds an intent that carries an
 * AudioInfo range, starts the screen through setup, acts on its buttons or time-picker dialogs,
 * and reads the result code and extras the screen set before finishing. The open helpers always
 * pass audioPos 2, so the done test can check that the screen echoes it back. The step-button
 * tests together fix the step at 100 ms and show that the range never passes the file's length and
 * never shrinks to zero. The time-picker tests read the latest shown dialog, so each pick has to
 * follow its own click on a time text.
 */
package com.fennotro.audioeditor.audioEditing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fennotro.audioeditor.AudioInfo;
import com.fennotro.audioeditor.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Robolectric runner supplies working views, dialogs and shadows, so result codes and result
 * intents can be read without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTrimmerActivityTest {

    /** Opens the trimmer as AudioListAdapter's edit button does. */
    private AudioTrimmerActivity open(long cropStart, long cropEnd, long duration) {
        // Same as the four-argument form with the tutorial off, which is how every test except the
        // tutorial test opens the screen.
        return open(cropStart, cropEnd, duration, false);
    }

    /**
     * Packs the AudioInfo, the position and the tutorial flag into one Bundle under the "bundle"
     * extra; the key strings must match the ones the screen reads.
     */
    private AudioTrimmerActivity open(long cropStart, long cropEnd, long duration, boolean tutorial) {
        AudioInfo info = new AudioInfo();
        info.setPath("/music/a.mp3");
        info.setAudioName("a.mp3");
        info.setDuration(duration);
        info.setCropStartTime(cropStart);
        info.setCropEndTime(cropEnd);
        Bundle bundle = new Bundle();
        bundle.putParcelable("audioInfo", info);
        // Position 2 does not feed into the range; the done test only checks that it comes back
        // unchanged.
        bundle.putInt("audioPos", 2);
        bundle.putBoolean("isTutorialShowing", tutorial);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioTrimmerActivity.class);
        intent.putExtra("bundle", bundle);
        // setup() runs create, start and resume, so the views exist and accept clicks as soon as
        // this returns.
        return Robolectric.buildActivity(AudioTrimmerActivity.class, intent).setup().get();
    }

    /**
     * Throws if the id is missing from the current layout, which fails the test at the faulty
     * step.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void doneReturnsTheSelectedRangeAndPosition() {
        AudioTrimmerActivity activity = open(1000, 5000, 10000);
        // One increase step moves the start from 1000 to 1100, which is how the assertions below
        // show a step of 100 ms.
        click(activity, IdRes.startIncreaseButton);
        click(activity, IdRes.doneButton);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(1100L, data.getLongExtra("cropStartTime", -1));
        assertEquals(5000L, data.getLongExtra("cropEndTime", -1));
        assertEquals(2, data.getIntExtra("audioPos", -1));
    }

    /** The button labelled text under view, or null. */
    private static Button button(View view, String text) {
        // Searches depth first and returns the first match in child order; contentEquals compares
        // the label as a CharSequence, so a styled label still matches plain text.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tutorialStepEndsTheScreenWithTheTutorialFlag() {
        AudioTrimmerActivity activity = open(1000, 5000, 10000, true);
        // The tutorial's Next button is looked up by its label under the content root instead of
        // by id.
        button(activity.findViewById(android.R.id.content), "Next").performClick();

        // Finishing with RESULT_OK and show_tutorial set means the tutorial step ends this screen
        // rather than the trim.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("show_tutorial", false));
    }

    @Test
    public void timePickedForTheStartMovesTheRange() {
        AudioTrimmerActivity activity = open(1000, 5000, 10000);
        click(activity, IdRes.startTimeText);
        // The click on the start text has just opened the picker, so the latest dialog is that
        // picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(IdRes.secondsPicker)).setValue(2);
        ((NumberPicker) dialog.findViewById(IdRes.millisPicker)).setValue(500);
        // With minutes and hours left at 0 from the current 00:00:01.000, picking 2 s and 500 ms
        // gives 2 × 1000 + 500 = 2500 ms, the start asserted below.
        dialog.findViewById(IdRes.timePickerDoneButton).performClick();
        click(activity, IdRes.doneButton);

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(2500L, data.getLongExtra("cropStartTime", -1));
        assertEquals(5000L, data.getLongExtra("cropEndTime", -1));
    }

    @Test
    public void playButtonPlaysTheRangeAndPausesIt() {
        AudioTrimmerActivity activity = open(1000, 5000, 10000);
        View playbackTime = activity.findViewById(IdRes.playbackTimeText);
        click(activity, IdRes.playButton);
        assertEquals(View.VISIBLE, playbackTime.getVisibility());
        // The first click starts playback at the range's start, so the readout shows 1000 ms as
        // 00:00:01.000.
        assertEquals("00:00:01.000", ((TextView) playbackTime).getText().toString());
        click(activity, IdRes.playButton);
        // The second click pauses, and the readout is set to INVISIBLE, so it still keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, playbackTime.getVisibility());
    }

    @Test
    public void cancelReturnsNothing() {
        AudioTrimmerActivity activity = open(1000, 5000, 10000);
        click(activity, IdRes.cancelButton);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A cancel sets no result intent at all, so the caller gets no extras to read.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void stepButtonsKeepTheMinGapAndTheFileBounds() {
        AudioTrimmerActivity activity = open(4800, 5000, 5000);
        click(activity, IdRes.startIncreaseButton); // 4900
        click(activity, IdRes.startIncreaseButton); // 5000 would leave no gap: stays 4900
        click(activity, IdRes.endIncreaseButton);   // past the file's end: ignored
        click(activity, IdRes.endDecreaseButton);   // 4900 would leave no gap: stays 5000
        click(activity, IdRes.doneButton);

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(4900L, data.getLongExtra("cropStartTime", -1));
        assertEquals(5000L, data.getLongExtra("cropEndTime", -1));
    }

    @Test
    public void stepButtonsStopAtTheOtherBound() {
        // Here the file runs to 10000, so only the other bound, not the file's end, stops the
        // moves.
        AudioTrimmerActivity activity = open(4800, 5000, 10000);
        for (int i = 0; i < 3; i++) click(activity, IdRes.startIncreaseButton); // 4900, then held
        for (int i = 0; i < 3; i++) click(activity, IdRes.endDecreaseButton);   // held at 5000
        click(activity, IdRes.startDecreaseButton);                              // 4800
        click(activity, IdRes.doneButton);

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(4800L, data.getLongExtra("cropStartTime", -1));
        assertEquals(5000L, data.getLongExtra("cropEndTime", -1));
    }

    /**
     * A pickerId of 0 opens the dialog and confirms it without turning any wheel, which checks
     * that the dialog starts from the current value.
     */
    private static void pick(Activity activity, int textId, int pickerId, int value) {
        click(activity, textId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (pickerId != 0) ((NumberPicker) dialog.findViewById(pickerId)).setValue(value);
        dialog.findViewById(IdRes.timePickerDoneButton).performClick();
    }

    @Test
    public void timePickerKeepsTheCurrentValueAndDropsPicksPastTheOtherBound() {
        // 00:30:50.000 to 00:33:20.000 in a file of 01:30:45.500.
        AudioTrimmerActivity activity = open(1850000, 2000000, 5445500);
        pick(activity, IdRes.startTimeText, 0, 0);                      // unchanged
        // The start of 1850000 ms is 30 min 50 s; setting its minutes to 40 gives 00:40:50.000 =
        // 2450000, past the end of 2000000, so the pick is dropped.
        pick(activity, IdRes.startTimeText, IdRes.minutesPicker, 40);   // after the end
        // The end of 2000000 ms is 33 min 20 s; setting its minutes to 0 gives 00:00:20.000 =
        // 20000, before the start of 1850000, so this pick is dropped too.
        pick(activity, IdRes.endTimeText, IdRes.minutesPicker, 0);      // before the start
        click(activity, IdRes.doneButton);

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(1850000L, data.getLongExtra("cropStartTime", -1));
        assertEquals(2000000L, data.getLongExtra("cropEndTime", -1));
    }
}
