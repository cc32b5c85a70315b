/*
 * Binds one audio row of AudioListAdapter, lays it out 1000 px wide and drags its range bar thumbs
 * with synthetic touches, checking the start and end times written back into the list. drag, x and
 * touch turn a time on the 10000 ms timeline into a pixel and then into a down, move, up gesture.
 */
package com.fennotro.audioeditor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fennotro.audioeditor.rangeBar.widgets.BubbleThumbRangeSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioListAdapterTest {

    static void drag(BubbleThumbRangeSeekbar bar, double max, double from, double to) {
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x(bar, max, from), y);
        touch(bar, MotionEvent.ACTION_MOVE, x(bar, max, to), y);
        touch(bar, MotionEvent.ACTION_UP, x(bar, max, to), y);
    }

    /**
     * Maps a time to a pixel inside the bar's padding: with a 1000 px width and pad p, 5000 of
     * 10000 lands at p + 0.5 × (1000 − 2p) = 500.
     */
    private static float x(BubbleThumbRangeSeekbar bar, double max, double value) {
        float pad = bar.getBarPadding();
        return (float) (pad + value / max * (bar.getWidth() - 2 * pad));
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void rowRangeBarSlidesTheClipAndWritesStartAndEndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioInfo video = new AudioInfo();
        video.setVideo(true);
        AudioInfo track = new AudioInfo();
        track.setAudioName("b.m4a");
        track.setStartTime(1000);
        track.setEndTime(3000);
        track.setCropStartTime(500);
        track.setCropEndTime(2500);
        ArrayList<AudioInfo> list = new ArrayList<>();
        list.add(video);
        list.add(track);
        AudioListAdapter adapter = new AudioListAdapter(activity, list, 10000);

        FrameLayout parent = new FrameLayout(activity);
        ItemViewHolder holder = (ItemViewHolder) adapter.onCreateViewHolder(parent, 0);
        // Position 1 is the audio track; position 0 is the video entry.
        adapter.onBindViewHolder(holder, 1);
        View row = holder.itemView;
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1000, row.getMeasuredHeight());

        // Dragging the start thumb moves the whole 2000 ms clip.
        drag(holder.rangeSeekBar, 10000, 1000, 5000);
        // The clip keeps its 2000 ms length: 1000–3000 becomes 5000–7000.
        assertEquals(5000, list.get(1).getStartTime());
        assertEquals(7000, list.get(1).getEndTime());

        // Dragging the end thumb past the timeline's end stops the clip there.
        drag(holder.rangeSeekBar, 10000, 7000, 12000);
        // The end is held at 10000 and the start follows to keep 2000 ms.
        assertEquals(8000, list.get(1).getStartTime());
        assertEquals(10000, list.get(1).getEndTime());
    }
}
