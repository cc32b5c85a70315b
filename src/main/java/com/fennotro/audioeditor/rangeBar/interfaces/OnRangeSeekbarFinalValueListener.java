package com.fennotro.audioeditor.rangeBar.interfaces;

/**
 * Told the selected range once a thumb is let go.
 */
public interface OnRangeSeekbarFinalValueListener {

    void finalValue(Number minValue, Number maxValue);

}
