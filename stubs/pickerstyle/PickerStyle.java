/*
 * Collects the look of a picker tile in a Builder whose chained setters each store their arguments
 * in public fields and return the same Builder, so callers read those fields directly; PickerStyle
 * itself holds nothing, builder ignores the context it is given, and each field keeps its default
 * here (text size 14, centred gravity, centre-crop scaling, the rest zero, false or null) until a
 * setter overwrites it.
 */
package pickerstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;

/*
 * Stand-in for the media picker library of the app's maker (no registry serves it): the look of
 * one kind of picker tile (folder, video, check box, duration badge). Colours are ARGB ints, sizes
 * dp, images drawable names or bitmaps; mediapicker.MediaPicker draws with the values it uses.
 */
public final class PickerStyle {

    private PickerStyle() {
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public boolean shadowEnabled;
        public int textColor, selectedTextColor;
        public int backgroundColor, selectedBackgroundColor;
        public int textSize = 14;
        public int strokeColor, selectedStrokeColor, strokeWidth;
        public String font;
        public int gravity = Gravity.CENTER;
        public int horizontalMargin, verticalMargin;
        public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        public String placeholder, errorImage;
        public boolean showOverlay;
        public int iconWidth, iconHeight, iconPadding, infoTextSize, infoTextColor;
        public Bitmap icon;
        public int cornerRadius;
        public boolean showCheckBox;
        public String checkedIcon, uncheckedIcon;
        public int checkWidth, checkHeight, checkMarginEnd, checkMarginTop;

        public Builder setShadowEnabled(boolean enabled) {
            shadowEnabled = enabled;
            return this;
        }

        public Builder setTextColors(int normal, int selected) {
            textColor = normal;
            selectedTextColor = selected;
            return this;
        }

        public Builder setBackgroundColors(int normal, int selected) {
            backgroundColor = normal;
            selectedBackgroundColor = selected;
            return this;
        }

        public Builder setTextSize(int sp) {
            textSize = sp;
            return this;
        }

        public Builder setStroke(int normal, int selected, int width) {
            strokeColor = normal;
            selectedStrokeColor = selected;
            strokeWidth = width;
            return this;
        }

        public Builder setFont(String assetName) {
            font = assetName;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setHorizontalMargin(int dp) {
            horizontalMargin = dp;
            return this;
        }

        public Builder setVerticalMargin(int dp) {
            verticalMargin = dp;
            return this;
        }

        public Builder setScaleType(ImageView.ScaleType type) {
            scaleType = type;
            return this;
        }

        /** The placeholder drawable, by name, shown while a thumbnail loads (its size is not used here). */
        public Builder setPlaceholder(String drawableName, int width, int height) {
            placeholder = drawableName;
            return this;
        }

        public Builder setErrorImage(String drawableName) {
            errorImage = drawableName;
            return this;
        }

        public Builder setShowOverlay(boolean show) {
            showOverlay = show;
            return this;
        }

        /** An icon drawn on the tile; the info text beside it (a video's duration) takes the last two. */
        public Builder setIcon(int width, int height, int padding, Bitmap bitmap, int textSize, int textColor) {
            iconWidth = width;
            iconHeight = height;
            iconPadding = padding;
            icon = bitmap;
            infoTextSize = textSize;
            infoTextColor = textColor;
            return this;
        }

        public Builder setCornerRadius(int dp) {
            cornerRadius = dp;
            return this;
        }

        public Builder setCheckBox(boolean show, String checkedName, String uncheckedName, int width, int height,
                                   int marginEnd, int marginTop) {
            showCheckBox = show;
            checkedIcon = checkedName;
            uncheckedIcon = uncheckedName;
            checkWidth = width;
            checkHeight = height;
            checkMarginEnd = marginEnd;
            checkMarginTop = marginTop;
            return this;
        }
    }
}
