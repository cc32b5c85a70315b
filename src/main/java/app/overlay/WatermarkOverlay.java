package app.overlay;

/**
 * Implemented by WatermarkController, which forwards each call to its container view.
 */
public interface WatermarkOverlay {
    boolean addOverlay(OverlayItem overlayItem);
    void detach(); // remove from parent
    void removeWatermark(); // permanently stop watermark animations
    void onPause(); // pause animations
    void onResume(); // resume animations
}
