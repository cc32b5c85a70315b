package merge;

/** Answer of the ffprobe query for an audio stream's start offset. */
public interface StartTimeListener {
    void onStartTime(long ms);

    void onFailure(String message);
}
