// Stand-in for the app maker's timeline library (not served by any registry): an item's width and
// height as multiples of the timeline's base item size.
package timeline;

public class ItemSize {
    public final float width;
    public final float height;

    public ItemSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
