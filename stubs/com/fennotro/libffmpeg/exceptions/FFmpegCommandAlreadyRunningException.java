// Stand-in for the app maker's FFmpeg wrapper library (com.fennotro.libffmpeg), which no registry
// serves: thrown by execute while an earlier command still runs.
package com.fennotro.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
