package pickerconfig;

/*
 * Stand-in for the media picker library of the app's maker (no registry serves it): the width to
 * height ratio of a grid tile.
 */
public class AspectRatio {

    public final int width;
    public final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
