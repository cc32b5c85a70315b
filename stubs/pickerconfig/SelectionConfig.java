package pickerconfig;

/*
 * Stand-in for the media picker library of the app's maker (no registry serves it): how many
 * items a tap may select.
 */
public final class SelectionConfig {

    private SelectionConfig() {
    }

    public enum SelectionMode { MULTIPLE }
}
