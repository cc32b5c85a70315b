// Stand-in for the app maker's FFmpeg wrapper library (its loader listener, imported by the app as
// loader.OnFFmpegLoadedListener), which no registry serves.
package loader;

public interface OnFFmpegLoadedListener {
    void onLoaded();
}
