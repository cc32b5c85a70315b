// Stand-in for the app maker's tutorial library (not served by any registry): one walkthrough step.
package guide;

/**
 * A step points at the view its key names (resolved by the screen), shows its message and waits
 * for its action. The offset (dp) widens the highlight around the target.
 */
public class TutorialStep {
    private final String action;
    private final TutorialActionType type;
    private final boolean roundHighlight;
    private boolean skipEnabled;
    private final String message;
    private int offset = 4;

    public TutorialStep(String action, TutorialActionType type, boolean roundHighlight, boolean skipEnabled, String message) {
        this.action = action;
        this.type = type;
        this.roundHighlight = roundHighlight;
        this.skipEnabled = skipEnabled;
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public TutorialActionType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRoundHighlight() {
        return roundHighlight;
    }

    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    public void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
