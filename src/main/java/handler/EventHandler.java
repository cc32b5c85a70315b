package handler;

/**
 * A listener that EventRegistry stores under a key. The registry calls nothing on it.
 */
public interface EventHandler {
}
