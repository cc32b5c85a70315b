/*
 * Plain holder for one overlay layer: an id, a label, a bitmap, a pixel frame, a scale factor and
 * a visibility flag. The frame, the id and the scale can be changed after construction, though
 * scale has a setter and no getter here; the label, the bitmap and visibility are set only by the
 * constructor.
 */
package app.overlay;

import android.graphics.Bitmap;

public class OverlayItem {
    private int layerId;
    private String label;
    private int left, top, width, height;
    private float scale;
    private boolean visible;
    private Bitmap bitmap;

    /**
     * Argument order differs from field order: the bitmap comes before the frame, and scale and
     * visible come after it.
     */
    public OverlayItem(int layerId, String label, Bitmap bitmap, int left, int top, int width, int height, float scale, boolean visible) {
        this.layerId = layerId;
        this.label = label;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        this.scale = scale;
        this.visible = visible;
    }

    public int getHeight() {
        return height;
    }

    public int getLayerId() {
        return layerId;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
