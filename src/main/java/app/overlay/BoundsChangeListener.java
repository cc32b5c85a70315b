/*
 * Callback through which a transformable view reports its new frame and rotation.
 */
package app.overlay;

interface BoundsChangeListener {
    public void onBoundsChanged(int viewId, int left, int top, int width, int height, float rotation);
}
