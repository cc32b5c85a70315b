/*
 * Callbacks through which the watermark container reports showing, removal and clicks of its
 * watermark.
 */
package app.overlay;

public interface WatermarkCallback {
    void onWatermarkShown(boolean isShow, int videoWidth, int videoHeight);
    void onWatermarkRemoved();
    void onWatermarkClick();
}
