/*
 * Builds a WatermarkContainerView, adds it to a parent ViewGroup and forwards WatermarkOverlay
 * calls to it. Parent and context are held weakly, and each forwarding method does nothing once
 * container is null.
 */
package app.overlay;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class WatermarkController implements WatermarkOverlay {

    /**
     * Held weakly, so the controller does not keep the parent or its context reachable.
     */
    WeakReference<ViewGroup> parentRef;
    WeakReference<Context> contextRef;
    private WatermarkCallback callback;
    WatermarkContainerView container;
    private int mode = 0;

    // Constructor
    public WatermarkController(ViewGroup parent,int sourceWidth,int sourceHeight,int backgroundColor,WatermarkCallback callback, boolean watermarkEnabled, int currentMode) {
        // The container is built at once, so the parent must already have a context.
        parentRef = new WeakReference<>(parent);
        contextRef = new WeakReference<>(parent.getContext());
        this.callback = callback;
        this.mode = currentMode;
        createView(sourceWidth, sourceHeight,backgroundColor, watermarkEnabled);
    }

    private void createView(int sourceWidth, int sourceHeight, int backgroundColor, boolean watermarkEnabled) {
        // Callback and mode are set before the view is added and before any addOverlay call, since
        // addOverlay reads the mode.
        container = new WatermarkContainerView(contextRef.get(),sourceWidth,sourceHeight,backgroundColor,watermarkEnabled);
        if (callback != null) {
            container.setShowWatermarkInterface(callback);
        }
        container.setCurrentMode(mode);
        if (parentRef.get() != null) parentRef.get().addView(container);
    }

    @Override
    public boolean addOverlay(OverlayItem overlayItem) {
        if (container != null) container.addOverlay(overlayItem);
        // Returns true even when container is null and nothing was added.
        return true;
    }
    @Override
    public void detach() {
        // After a detach, addOverlay, removeWatermark, setPositionListener, onPause and onResume do
        // nothing because container is null.
        if (parentRef.get() != null) {
            parentRef.get().removeView(container);
            container = null;
        }
    }


    /**
     * Remove watermark permanently.
     */
    @Override
    public void removeWatermark() {
        if (container != null) {
            container.removeWatermark();
        }
    }

    /**
     * Set overlay position change listener.
     */
    public void setPositionListener(WatermarkContainerView.OverlayPositionListener listener) {
        if (container != null) {
            container.setOverlayPositionListener(listener);
        }
    }

    /**
     * Pause watermark animations.
     */
    @Override
    public void onPause() {
        if (container != null) {
            container.pauseWatermark();
        }
    }

    /**
     * Resume watermark animations if they were paused.
     */
    @Override
    public void onResume() {
        if (container != null) {
            container.resumeWatermark();
        }
    }
}
