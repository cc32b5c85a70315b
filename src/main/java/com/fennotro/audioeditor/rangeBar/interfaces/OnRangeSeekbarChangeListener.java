/*
 * Callback contract reporting a chosen min/max range plus the left and right thumb rectangles.
 */
package com.fennotro.audioeditor.rangeBar.interfaces;

import android.graphics.RectF;

public interface OnRangeSeekbarChangeListener {

    void valueChanged(Number minValue, Number maxValue, RectF leftPt, RectF rightPt);
    void updateLeftRightThumbPos(RectF leftPt, RectF rightPt);

}
