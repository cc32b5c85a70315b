// Stand-in for the app maker's timeline library (not served by any registry): the builder of
// TimelineView, with the settings the merge screen passes.
package timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TimelineBuilder {
    public enum Orientation { HORIZONTAL }

    /** SINGLE: one clip at a time is selected. */
    public enum SelectionMode { SINGLE }

    final Context context;
    final TimelineView.ReplaceListener replaceListener;
    Orientation orientation = Orientation.HORIZONTAL;
    Drawable divider;
    ItemSize itemSize = new ItemSize(1f, 1f);
    int width = ViewGroup.LayoutParams.MATCH_PARENT;
    int gravity = Gravity.CENTER;
    boolean snap;
    int cornerRadius;
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    int borderWidth = 1;
    int borderColor = Color.WHITE;
    int selectedColor = Color.CYAN;
    int selectedBorderWidth = 2;
    int padding;
    TimelineView.MoveListener moveListener;
    TimelineView.SelectListener selectListener;
    TimelineView.RemoveListener removeListener;
    int iconWidth = 20, iconHeight = 20, iconMargin = 2;
    Bitmap icon;
    int textSize = 11;
    int textColor = Color.WHITE;
    SelectionMode selectionMode = SelectionMode.SINGLE;
    boolean deselectOnSecondTap;
    int maxItems = 3;
    boolean flag;
    boolean optionEnabled;

    private TimelineBuilder(Context context, TimelineView.ReplaceListener replaceListener) {
        this.context = context;
        this.replaceListener = replaceListener;
    }

    public static TimelineBuilder create(Context context, TimelineView.ReplaceListener replaceListener) {
        return new TimelineBuilder(context, replaceListener);
    }

    public TimelineBuilder setOrientation(Orientation orientation, Drawable divider, ItemSize itemSize) {
        this.orientation = orientation;
        this.divider = divider;
        this.itemSize = itemSize;
        return this;
    }

    public TimelineBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public TimelineBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** After a scroll the strip settles with an item at its left edge. */
    public TimelineBuilder setSnap(boolean snap) {
        this.snap = snap;
        return this;
    }

    public TimelineBuilder setCornerRadius(int dp) {
        this.cornerRadius = dp;
        return this;
    }

    public TimelineBuilder setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public TimelineBuilder setBorderWidth(int dp) {
        this.borderWidth = dp;
        return this;
    }

    /** Border colour, border colour of the selected item, and the selected item's border width (dp). */
    public TimelineBuilder setColors(int borderColor, int selectedColor, int selectedBorderWidth) {
        this.borderColor = borderColor;
        this.selectedColor = selectedColor;
        this.selectedBorderWidth = selectedBorderWidth;
        return this;
    }

    public TimelineBuilder setPadding(int dp) {
        this.padding = dp;
        return this;
    }

    public TimelineBuilder setMoveListener(TimelineView.MoveListener listener) {
        this.moveListener = listener;
        return this;
    }

    public TimelineBuilder setSelectListener(TimelineView.SelectListener listener) {
        this.selectListener = listener;
        return this;
    }

    public TimelineBuilder setRemoveListener(TimelineView.RemoveListener listener) {
        this.removeListener = listener;
        return this;
    }

    /** The drag-handle icon (size and margin in dp) and the item number's text size (sp) and colour. */
    public TimelineBuilder setThumbnail(int iconWidth, int iconHeight, int iconMargin, Bitmap icon, int textSize, int textColor) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.iconMargin = iconMargin;
        this.icon = icon;
        this.textSize = textSize;
        this.textColor = textColor;
        return this;
    }

    public TimelineBuilder setMode(SelectionMode mode, boolean deselectOnSecondTap) {
        this.selectionMode = mode;
        this.deselectOnSecondTap = deselectOnSecondTap;
        return this;
    }

    /** How many items fit across the visible width. */
    public TimelineBuilder setMaxItems(int maxItems) {
        this.maxItems = maxItems;
        return this;
    }

    /** Shows each item's number in its corner. */
    public TimelineBuilder setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    /**
     * An extra tile after the items (text, subtext, icon, colours, text size). The app turns it off,
     * and this stand-in draws none.
     */
    public TimelineBuilder setOption(boolean enabled, String text, String subText, int icon, int color, int textColor, int textSize) {
        this.optionEnabled = enabled;
        return this;
    }

    public TimelineView build() {
        return new TimelineView(this);
    }
}
