/*
 * Callback interface that passes an integer progress value for video work to a listener.
 */
package com.torrolin.videomerge.video_picker;

public interface GetVideoProgress {
    void onProgress(int progress);
}
