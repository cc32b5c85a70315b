// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more: the result
// of one ffmpeg run, its output kept as log lines.
package com.arthenica.ffmpegkit;

import java.util.Arrays;
import java.util.List;

public class FFmpegSession {
    private final String output;

    FFmpegSession(String output) {
        this.output = output;
    }

    public List<String> getLogs() {
        return Arrays.asList(output.split("\\r?\\n|\\r"));
    }

    public String getAllLogsAsString() {
        return output;
    }

    public String getOutput() {
        return output;
    }
}
