// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more: what
// executeAsync calls with the finished session.
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
