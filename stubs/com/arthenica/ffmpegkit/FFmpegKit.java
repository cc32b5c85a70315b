// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more: runs
// Debian's /usr/bin/ffmpeg on this machine for real, with the command's words as arguments.
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegKit {
    private static final String BINARY = "/usr/bin/ffmpeg";

    private FFmpegKit() {
    }

    /** Runs ffmpeg and waits for it. */
    public static FFmpegSession execute(String command) {
        List<String> args = new ArrayList<>();
        args.add(BINARY);
        args.addAll(Arrays.asList(command.trim().split("\\s+")));
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            process.getOutputStream().close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            process.waitFor();
            return new FFmpegSession(bytes.toString(StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            return new FFmpegSession(e.toString());
        }
    }

    /** Runs ffmpeg on a thread of its own and hands the finished session to the callback there. */
    public static void executeAsync(String command, FFmpegSessionCompleteCallback callback) {
        new Thread(() -> callback.apply(execute(command)), "FFmpegKit").start();
    }
}
