package mediapicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import pickerconfig.AspectRatio;
import pickerconfig.SelectionConfig;
import pickerstyle.PickerStyle;

/*
 * Stand-in for the media picker library of the app's maker (no registry serves it): collects the
 * picker's settings and builds a MediaPicker. Sizes are dp (title sp), colours ARGB ints, icons
 * and fonts names of drawables and assets.
 */
public class MediaPickerBuilder {

    public enum MediaType { VIDEO }

    public enum CounterFormat { SELECTED_NUMBER_OUT_OF_MAX_ALLOWED }

    public enum InfoType { DURATION }

    final Context context;
    final MediaPicker.Listener listener;
    MediaType mediaType = MediaType.VIDEO;
    int toolbarColor, backgroundColor, titleColor, selectionBarColor, selectionTextColor, accentColor;
    String backIcon, doneIcon, titleFont;
    int toolbarIconWidth = 24, toolbarIconHeight = 24, toolbarIconPadding;
    boolean showTitle = true;
    int titleSize = 20;
    CounterFormat counterFormat = CounterFormat.SELECTED_NUMBER_OUT_OF_MAX_ALLOWED;
    boolean showCounter;
    PickerStyle.Builder folderStyle, mediaStyle, checkStyle, badgeStyle;
    int maxSelection = 1;
    InfoType infoType;
    String[] extensions;
    int sortOrder = -1;
    int gravity = Gravity.CENTER;
    int folderSpan = 2, portraitSpan = 3, landscapeSpan = 2;
    AspectRatio folderRatio = new AspectRatio(1, 1), mediaRatio = new AspectRatio(1, 1);
    int itemSpacing;
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    boolean showEmptyMessage;
    String emptyMessageFont;

    private MediaPickerBuilder(Context context, MediaPicker.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static MediaPickerBuilder create(Context context, MediaPicker.Listener listener) {
        return new MediaPickerBuilder(context, listener);
    }

    public MediaPickerBuilder setMediaType(MediaType type) {
        mediaType = type;
        return this;
    }

    public MediaPickerBuilder setToolbarColor(int color) {
        toolbarColor = color;
        return this;
    }

    public MediaPickerBuilder setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public MediaPickerBuilder setToolbarIcons(String back, String done, int width, int height, int padding) {
        backIcon = back;
        doneIcon = done;
        toolbarIconWidth = width;
        toolbarIconHeight = height;
        toolbarIconPadding = padding;
        return this;
    }

    public MediaPickerBuilder setTitleFont(String assetName) {
        titleFont = assetName;
        return this;
    }

    public MediaPickerBuilder setShowTitle(boolean show) {
        showTitle = show;
        return this;
    }

    public MediaPickerBuilder setTitleSize(int sp) {
        titleSize = sp;
        return this;
    }

    public MediaPickerBuilder setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public MediaPickerBuilder setSelectionBarColor(int color) {
        selectionBarColor = color;
        return this;
    }

    public MediaPickerBuilder setSelectionTextColor(int color) {
        selectionTextColor = color;
        return this;
    }

    public MediaPickerBuilder setDoneIcon(String drawableName) {
        doneIcon = drawableName;
        return this;
    }

    public MediaPickerBuilder setCounterFormat(CounterFormat format) {
        counterFormat = format;
        return this;
    }

    public MediaPickerBuilder setFolderStyle(PickerStyle.Builder style) {
        folderStyle = style;
        return this;
    }

    public MediaPickerBuilder setMediaStyle(PickerStyle.Builder style) {
        mediaStyle = style;
        return this;
    }

    public MediaPickerBuilder setCheckStyle(PickerStyle.Builder style) {
        checkStyle = style;
        return this;
    }

    public MediaPickerBuilder setBadgeStyle(PickerStyle.Builder style) {
        badgeStyle = style;
        return this;
    }

    /** This stand-in has no full-screen preview, so the preview style is not drawn. */
    public MediaPickerBuilder setPreviewStyle(PickerStyle.Builder style) {
        return this;
    }

    /** Tints the tiles that are selected. */
    public MediaPickerBuilder setAccentColor(int color) {
        accentColor = color;
        return this;
    }

    public MediaPickerBuilder setShowCounter(boolean show) {
        showCounter = show;
        return this;
    }

    public MediaPickerBuilder setMaxSelection(int max) {
        maxSelection = max;
        return this;
    }

    public MediaPickerBuilder setInfoType(InfoType type) {
        infoType = type;
        return this;
    }

    /** File extensions (or MIME subtypes, such as "quicktime") that are listed; the match is exact. */
    public MediaPickerBuilder setExtensions(String[] extensions) {
        this.extensions = extensions;
        return this;
    }

    /** Negative: newest first; positive: oldest first. */
    public MediaPickerBuilder setSortOrder(int order) {
        sortOrder = order;
        return this;
    }

    public MediaPickerBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public MediaPickerBuilder setFolderGrid(int span, AspectRatio ratio) {
        folderSpan = span;
        folderRatio = ratio;
        return this;
    }

    public MediaPickerBuilder setMediaGrid(int span, AspectRatio ratio) {
        portraitSpan = span;
        mediaRatio = ratio;
        return this;
    }

    public MediaPickerBuilder setSpanCount(int span) {
        portraitSpan = span;
        return this;
    }

    public MediaPickerBuilder setPortraitSpanCount(int span) {
        portraitSpan = span;
        return this;
    }

    public MediaPickerBuilder setLandscapeSpanCount(int span) {
        landscapeSpan = span;
        return this;
    }

    public MediaPickerBuilder setItemSpacing(int dp) {
        itemSpacing = dp;
        return this;
    }

    /** This stand-in offers no camera tile. */
    public MediaPickerBuilder setShowCamera(boolean show) {
        return this;
    }

    public MediaPickerBuilder setScaleType(ImageView.ScaleType type) {
        scaleType = type;
        return this;
    }

    /** Only multiple selection (up to the maximum) is offered; the flag is not used here. */
    public MediaPickerBuilder setSelectionMode(SelectionConfig.SelectionMode mode, boolean flag) {
        return this;
    }

    public MediaPickerBuilder setEmptyMessage(boolean show, String fontAssetName) {
        showEmptyMessage = show;
        emptyMessageFont = fontAssetName;
        return this;
    }

    public MediaPicker build() {
        return new MediaPicker(this);
    }
}
