/*
 * Exercises the range seek bar's touch handling on its own, without a screen. bar builds the
 * widget with a given max, range and minimum gap and lays it out at 1000 by 100 px. x turns a
 * value into a pixel position using the bar's padding, and drag sends a down at one value and a
 * move to another. A listener stores the last reported pair in seen, so a test can compare it with
 * the getters.
 */
package com.fennotro.audioeditor.rangeBar.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.fennotro.audioeditor.rangeBar.interfaces.OnRangeSeekbarChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BubbleThumbRangeSeekbarTest {

    /**
     * Holds the last min and max the listener reported, as longs, overwritten on each change.
     */
    private final long[] seen = new long[2];

    private BubbleThumbRangeSeekbar bar(double max, double start, double end, double minGap) {
        BubbleThumbRangeSeekbar bar = new BubbleThumbRangeSeekbar(RuntimeEnvironment.getApplication());
        bar.setDataType(1);
        bar.setStepSize(1);
        bar.setMaxValue(max);
        bar.setMinGap(minGap);
        bar.setMinStartValue(start);
        bar.setMaxStartValue(end);
        // apply comes after every setter, so the bar starts from the values given here.
        bar.apply();
        bar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number min, Number maxValue, RectF left, RectF right) {
                seen[0] = min.longValue();
                seen[1] = maxValue.longValue();
            }

            @Override
            public void updateLeftRightThumbPos(RectF left, RectF right) {
            }
        });
        // Measuring and laying out gives the bar a real width; without it getWidth is 0 and x has
        // no pixels to map values onto.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        return bar;
    }

    private static float x(BubbleThumbRangeSeekbar bar, double max, double value) {
        float pad = bar.getBarPadding();
        // For example, with padding p and width 1000, the value 5000 of 10000 maps to p + 0.5 ×
        // (1000 − 2p) = 500, the middle of the bar.
        return (float) (pad + value / max * (bar.getWidth() - 2 * pad));
    }

    private static void drag(BubbleThumbRangeSeekbar bar, double max, double from, double to) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE}) {
            // The down at from picks the thumb lying there and the move to to drags it; no up is
            // sent. A y of 50 is the middle of the 100 px height.
            MotionEvent e = MotionEvent.obtain(0, 0, action, x(bar, max, action == MotionEvent.ACTION_DOWN ? from : to), 50, 0);
            bar.onTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void draggedThumbsStopAtTheMinGapAndTheBarEnds() {
        BubbleThumbRangeSeekbar bar = bar(10000, 2000, 6000, 100);
        // The end thumb dragged to 1000 stops at the start plus the gap, 2000 + 100 = 2100, and
        // the listener reports the same value.
        drag(bar, 10000, 6000, 1000);               // end thumb pushed past the start
        assertEquals(2100L, bar.getSelectedMaxValue());
        assertEquals(2100L, seen[1]);
        // The start thumb dragged to 3000 may not pass the end minus the gap, 2100 − 100 = 2000,
        // so it stays at 2000.
        drag(bar, 10000, 2000, 3000);               // start thumb pushed past the end
        assertEquals(2000L, bar.getSelectedMinValue());
        // A touch left of the bar's start clamps the start to 0.
        drag(bar, 10000, 2000, -500);               // start thumb past the bar's start
        assertEquals(0L, bar.getSelectedMinValue());
    }

    @Test
    public void fixedGapWiderThanTheBarFillsIt() {
        BubbleThumbRangeSeekbar bar = bar(10000, 1000, 9000, 0);
        // A fixed gap of 25000 exceeds the max of 10000, so after a drag the range covers the
        // whole bar, 0 to 10000.
        bar.setFixGap(25000);
        drag(bar, 10000, 1000, 4000);
        assertEquals(0L, bar.getSelectedMinValue());
        assertEquals(10000L, bar.getSelectedMaxValue());
    }
}
