/*
 * Holds the resource ids of the range bar's corner radius and bar size as constants.
 */
package com.fennotro.audioeditor;

/**
 * Range bar sizes.
 */
public abstract class DimenIds {
    public static final int cornerRadius = R.dimen.audio_bar_corner_radius;
    public static final int seekbarDimension = R.dimen.audio_bar_size;
}
