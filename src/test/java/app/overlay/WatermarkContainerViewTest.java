package app.overlay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picture-in-picture layer of the merge preview: resizing it from a corner once it is turned. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkContainerViewTest {

    @Test
    public void aTurnedPipLayerGrowsFromTheTouchedCornerAndKeepsItsRotation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WatermarkContainerView container = new WatermarkContainerView(activity, 400, 400, Color.BLACK, false);
        container.setCurrentMode(4);
        container.addOverlay(new OverlayItem(0, null, null, 0, 0, 400, 400, 0f, false));
        container.addOverlay(new OverlayItem(0, null, null, 100, 100, 100, 100, 0f, false));
        float[] reported = new float[2];
        container.setOverlayPositionListener((x, y, width, height, rotation) -> {
            reported[0] = width;
            reported[1] = rotation;
        });
        container.layout(0, 0, 400, 400);
        TransformableImageView pip = container.itemViews.get(1);
        pip.setRotation(90);

        // The layer's own bottom-right corner, in the unrotated view coordinates a touch arrives in,
        // dragged 30 px outwards along both axes.
        long now = SystemClock.uptimeMillis();
        pip.onTouch(pip, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pip.onTouch(pip, MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 130, 130, 0));

        assertEquals(121, pip.getWidth());
        assertEquals(121f, reported[0], 0f);
        assertEquals(90f, reported[1], 0f);
    }
}
