package filecallback;

/**
 * Outcome of a VideoStore delete: the file is gone, or it could not be deleted.
 */
public interface ResultCallback {
    void onVideoDeleted();

    void onError(String message);
}
