package com.fennotro.audioeditor;

/**
 * Transitions into and out of the trimmer, and its tutorial's animation.
 */
public abstract class AnimIds {
    public static final int enterAnim = R.anim.audio_slide_in_up;
    public static final int exitAnim = R.anim.audio_stay;
    public static final int closeEnter = R.anim.audio_stay;
    public static final int closeExit = R.anim.audio_slide_out_down;
    public static final int tutorialAnimation = R.anim.zoom_in_tutorial;
}
