/*
 * Exposes the MaxHeightLayout styleable: the attribute array passed to obtainStyledAttributes and
 * the indexes of its two attributes within that array.
 */
package com.fennotro.audioeditor;

/**
 * Attributes of MaxHeightLayout (res/values/audio_attrs.xml).
 */
public abstract class StyleableAttrs {
    public static final int[] MaxHeightLayout = R.styleable.MaxHeightLayout;
    public static final int MaxHeightLayout_maxHeightRatio = R.styleable.MaxHeightLayout_maxHeightRatio;
    public static final int MaxHeightLayout_maxHeightDimen = R.styleable.MaxHeightLayout_maxHeightDimen;
}
