/*
 * Checks that MaxHeightLayout caps its height at 60 % of the screen height even when measured with
 * an UNSPECIFIED height, where nothing above limits it.
 */
package com.fennotro.audioeditor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxHeightLayoutTest {

    @Test
    public void unboundedParentStillGetsTheCap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxHeightLayout layout = new MaxHeightLayout(activity, null);
        layout.addView(new View(activity), new FrameLayout.LayoutParams(100, 1000));
        // As a scrolling parent measures it.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The cast truncates: a 470 px screen would give 282.
        assertEquals((int) (0.60f * screenHeight), layout.getMeasuredHeight());
    }
}
