// Stand-in for the app maker's FFmpeg wrapper library (com.fennotro.libffmpeg), which no registry
// serves: runs one command of a binary on this machine through ProcessBuilder on its own thread and
// hands each output line, then the result, to the handler on the main looper.
package com.fennotro.libffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class BinaryRun extends Thread {
    private final List<String> command = new ArrayList<>();
    private final ExecuteBinaryResponseHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Process process;
    private volatile boolean stopped;

    private BinaryRun(String binary, String[] args, ExecuteBinaryResponseHandler handler) {
        super("BinaryRun " + binary);
        command.add(binary);
        command.addAll(Arrays.asList(args));
        this.handler = handler;
    }

    static BinaryRun start(String binary, String[] args, ExecuteBinaryResponseHandler handler) {
        handler.onStart();
        BinaryRun run = new BinaryRun(binary, args, handler);
        run.start();
        return run;
    }

    @Override
    public void run() {
        StringBuilder output = new StringBuilder();
        int exitCode = -1;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n' || c == '\r') {
                    deliverLine(line, output);
                } else {
                    line.append((char) c);
                }
            }
            deliverLine(line, output);
            exitCode = process.waitFor();
        } catch (Exception e) {
            output.append(output.length() > 0 ? "\n" : "").append(e);
        }
        if (stopped) {
            return;
        }
        final boolean success = exitCode == 0;
        final String text = output.toString();
        main.post(() -> {
            if (success) {
                handler.onSuccess(text);
            } else {
                handler.onFailure(text);
            }
            handler.onFinish();
        });
    }

    private void deliverLine(StringBuilder line, StringBuilder output) {
        if (line.length() == 0) {
            return;
        }
        final String text = line.toString();
        line.setLength(0);
        output.append(output.length() > 0 ? "\n" : "").append(text);
        if (!stopped) {
            main.post(() -> handler.onProgress(text));
        }
    }

    /** Ends the binary; a stopped run delivers no more callbacks. */
    void stopRun() {
        stopped = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }
}
