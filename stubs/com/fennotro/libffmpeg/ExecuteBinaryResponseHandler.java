// Stand-in for the app maker's FFmpeg wrapper library (com.fennotro.libffmpeg), which no registry
// serves: the callbacks of one run of /usr/bin/ffmpeg or /usr/bin/ffprobe. Callers override the ones
// they need; all of them arrive on the main looper.
package com.fennotro.libffmpeg;

public class ExecuteBinaryResponseHandler {
    /** Called on the caller's thread just before the binary starts. */
    public void onStart() {
    }

    /** One line of the binary's output (stderr and stdout; ffmpeg's "\r" status lines count as lines). */
    public void onProgress(String line) {
    }

    /** The whole output when the binary exits with a non-zero code or cannot be started. */
    public void onFailure(String output) {
    }

    /** The whole output when the binary exits with code 0. */
    public void onSuccess(String output) {
    }

    /** After onSuccess or onFailure. */
    public void onFinish() {
    }
}
