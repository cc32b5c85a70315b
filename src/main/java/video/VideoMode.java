package video;

import merge.MergeUtil;

/**
 * Merge modes the watermark sizing tells apart. In FULL_WIDTH each video fills the whole canvas
 * width, one after the other, so the watermark bitmap is sized from the video width.
 */
public final class VideoMode {
    public static final int FULL_WIDTH = MergeUtil.STYLE_ONE_AFTER_ANOTHER;

    private VideoMode() {
    }
}
