// Stand-in for the app maker's FFmpeg wrapper library (com.fennotro.libffmpeg), which no registry
// serves: the binary it would unpack is Debian's /usr/bin/ffmpeg on this machine, run for real.
package com.fennotro.libffmpeg;

import android.content.Context;

import com.fennotro.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.fennotro.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

import loader.OnFFmpegLoadedListener;

public class FFmpeg {
    static final String BINARY = "/usr/bin/ffmpeg";
    private static FFmpeg instance;
    private BinaryRun running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Nothing to unpack here: the binary must be present and executable. */
    public void loadBinary(OnFFmpegLoadedListener listener) throws FFmpegNotSupportedException {
        if (!new File(BINARY).canExecute()) {
            throw new FFmpegNotSupportedException(BINARY + " is not installed");
        }
        listener.onLoaded();
    }

    /** Runs ffmpeg with the arguments (without the binary's name); one command at a time. */
    public synchronized void execute(String[] cmd, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running != null && running.isAlive()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = BinaryRun.start(BINARY, cmd, handler);
    }

    public synchronized void stopProcesses() {
        if (running != null) {
            running.stopRun();
            running = null;
        }
    }
}
