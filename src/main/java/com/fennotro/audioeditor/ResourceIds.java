/*
 * Holds drawable resource ids as int constants: four icons by raw value, plus the play and pause
 * backgrounds by R reference.
 */
package com.fennotro.audioeditor;

public abstract class ResourceIds {

    public static final int iconFirst = 2131231053;
    public static final int iconSecond = 2131231057;
    public static final int iconThird  = 2131231075;
    public static final int iconFourth  = 2131231235;
    public static final int pauseBackground = R.drawable.audio_pause_bg;
    public static final int playBackground = R.drawable.audio_play_bg;
}
