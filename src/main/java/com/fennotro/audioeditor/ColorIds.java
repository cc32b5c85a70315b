/*
 * Holds color resource ids as int constants shared by the package's views.
 */
package com.fennotro.audioeditor;

public abstract class ColorIds {
    public static final int colorAccent = 2131099724;
    public static final int shadowColor = 2131099734;
    public static final int tutorialColor = R.color.audio_tutorial_color;
}
