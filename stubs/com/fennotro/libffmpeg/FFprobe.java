// Stand-in for the app maker's FFmpeg wrapper library (com.fennotro.libffmpeg), which no registry
// serves: runs Debian's /usr/bin/ffprobe on this machine for real.
package com.fennotro.libffmpeg;

import android.content.Context;

public class FFprobe {
    private static final String BINARY = "/usr/bin/ffprobe";
    private static FFprobe instance;

    private FFprobe() {
    }

    public static synchronized FFprobe getInstance(Context context) {
        if (instance == null) {
            instance = new FFprobe();
        }
        return instance;
    }

    /** Runs ffprobe with the arguments (without the binary's name). */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        BinaryRun.start(BINARY, cmd, handler);
    }
}
