/*
 * Fits a content area of the source frame's aspect ratio, centred in its bounds, places overlay
 * image views scaled from source coordinates, and loops a watermark badge in the content area's
 * bottom-right corner. onLayout drives the work: it sizes and centres the content area, restarts
 * the watermark loop, reports to the WatermarkCallback and lays out each item view from its
 * OverlayItem. addOverlay gives each OverlayItem and its TransformableImageView the same layer id;
 * in mode 4 the view with id 2 takes gestures and reports bounds back through onBoundsChanged,
 * which updates its item and tells the OverlayPositionListener. The watermark alternates show and
 * hide animators with a 1000 ms pause between rounds.
 */
package app.overlay;

import app.ads.CountdownBubbleDrawable;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import analytics.EventLogger;

import com.torrolin.videomerge.ImageUtil;
import com.torrolin.videomerge.MainApplication;
import com.torrolin.videomerge.R;

import java.util.ArrayList;

public class WatermarkContainerView extends ViewGroup implements BoundsChangeListener {

    private ImageView watermarkImage;
    private ViewGroup contentLayer;
    /**
     * Sizes start at -1 so startWatermarkAnimation does nothing before the first onLayout; offsetX
     * and offsetY are the margins that centre the content area.
     */
    int containerWidth=-1, containerHeight=-1,offsetX, offsetY;
    private Animator showAnimator, hideAnimator;
    /**
     * Kept so the pending delayed show can be removed from watermarkImage's queue.
     */
    private Runnable restartShow;
    public WatermarkCallback showCallback;
    private CountdownBubbleDrawable foregroundDrawable;
    private CountdownBubbleDrawable backgroundDrawable;
    /**
     * Parallel to overlayItems; each view's id matches its item's layer id.
     */
    ArrayList<TransformableImageView> itemViews = new ArrayList<>();
    /**
     * Last layer id handed out; ids start at 1 and only grow.
     */
    int overlayCount = 0;
    /**
     * Source frame size, the denominator for scaling overlay rectangles and for the aspect ratio
     * in onLayout.
     */
    private int sourceWidth = 0, sourceHeight = 0;
    private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

    /**
     * Set only when the application context is a MainApplication, otherwise stays null.
     */
    MainApplication application = null;
    Boolean watermarkEnabled = false;
    int lastWidth = -1;


    private OverlayPositionListener positionListener;
    /**
     * Blocks startWatermarkAnimation while a loop runs; cleared by stopAnimations and
     * resumeWatermark.
     */
    private boolean animating = false;      // prevent multiple starts
    /**
     * Value 4 makes the item with layer id 2 interactive in addOverlay, updateItemSizes and
     * onBoundsChanged.
     */
    private int mode = 0;                  // current mode

    /**
     * Linear search by layer id; returns null when no item has that id.
     */
    private OverlayItem findOverlayItem(int layerId) {
        for (int i = 0; i < overlayItems.size(); i++) {
            if (layerId == overlayItems.get(i).getLayerId()) {
                return overlayItems.get(i);
            }
        }
        return null;
    }

    /**
     * Interface for notifying overlay position changes.
     */
    public interface OverlayPositionListener {
        void onPositionChanged(float x, float y, float width, float height, float scale);
    }


    private View placeholderView = null;

    // Click handler
    private void onViewClicked(View v) {
        if (showCallback != null) {
            showCallback.onWatermarkClick();
        }
    }

    /**
     * contentLayer is added before watermarkImage, so the badge is drawn above the overlays.
     */
    public WatermarkContainerView(Context context, int sourceWidth, int sourceHeight, int backgroundColor, boolean watermarkEnabled) {
        super(context);
        this.watermarkEnabled = watermarkEnabled;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;

        // Initialize application
        if (context.getApplicationContext() instanceof MainApplication) {
            application = (MainApplication) context.getApplicationContext();
        }


        // Its own onLayout is empty because this view's onLayout calls layout on every item view
        // directly.
        contentLayer = new ViewGroup(context) {
            @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        };
        addView(contentLayer);
        // The content area is black and the letterbox margins around it take backgroundColor.
        contentLayer.setBackgroundColor(Color.BLACK);
        setBackgroundColor(backgroundColor);


        // With the watermark disabled, watermarkImage stays null and every watermark method
        // returns early.
        if (watermarkEnabled) {
            watermarkImage = new ImageView(context);
            addView(watermarkImage);
        }
    }

    private void notifyWatermarkShown(int width, int height) {
        if (showCallback != null) {
            // watermarkEnabled is passed as isShow.
            showCallback.onWatermarkShown(watermarkEnabled, width, height);
        } else {
            Log.w("ParentView", "ShowWatermarkInterface not set, skipping callback");
        }
    }

    private void notifyWatermarkRemoved() {
        if (showCallback != null) {
            showCallback.onWatermarkRemoved();
        } else {
            Log.w("ParentView", "ShowWatermarkInterface not set, skipping watermark removal callback");
        }
    }

    /**
     * Maps a rectangle from source pixels to the content area, truncating to ints. Example: source
     * 1920x1080 into 960x540, Rect(100,200,500,500) gives x 50, y 100, width 200, height 150, so
     * Rect(50,100,250,250).
     */
    private Rect scaleRect(Rect rect, int newWidth, int newHeight) {
        Log.i("ImageModel", rect.left + " right " + rect.right + " top " + rect.top + " h " + rect.bottom);
        Log.i("widthRect", rect.width() + "");
        Log.i("widthRect", (rect.right - rect.left) + "");
        float x = (float) rect.left * newWidth / sourceWidth;
        float y = (float) rect.top * newHeight / sourceHeight;
        float width = (float) rect.width() * newWidth / sourceWidth;
        float height = (float) rect.height() * newHeight / sourceHeight;
        return new Rect((int) x, (int) y, (int) (x + width), (int) (y + height)
        );
    }


    /**
     * Does nothing without a watermark view, while a loop runs, or before a positive content size
     * is known.
     */
    private void startWatermarkAnimation() {
        if (watermarkImage == null || animating || containerWidth <= 0 || containerHeight <= 0) return;

        EventLogger.logEvent(getContext(), "MERGE_WATERMARK_SHOW", null);

        String bitmapPath = ImageUtil.createWatermarkBitmap(getContext(), containerWidth);
        // An empty path or an undecodable file aborts before any animator is built.
        if (bitmapPath.isEmpty()) return;

        Bitmap original = BitmapFactory.decodeFile(bitmapPath);
        if (original == null) return;

        watermarkImage.setImageBitmap(original);


        // Badge width is 30% of the content width and height follows the bitmap's aspect. Example:
        // content width 1000 gives 300; a 400x100 bitmap gives aspect 0.25 and height 75.
        int size = (int) (containerWidth * 0.3f);
        int bmpOriginalWidth = original.getWidth();
        int bmpOriginalHeight = original.getHeight();
        float aspect = (float) bmpOriginalHeight / bmpOriginalWidth;
        int bmpWidth = size;
        int bmpHeight = (int) (bmpWidth * aspect);


        // Bottom-right corner of the content area in this view's coordinates, so offsets from
        // onLayout must be set first.
        int x = offsetX + containerWidth - bmpWidth;
        int y = offsetY + containerHeight - bmpHeight;

        foregroundDrawable = new CountdownBubbleDrawable(getContext(), getContext().getResources().getString(R.string.watermark_foreground_text));
        backgroundDrawable = new CountdownBubbleDrawable(getContext(), "");


        foregroundDrawable.setSize(bmpWidth, bmpHeight);
        // Laid out here directly; onLayout never lays out watermarkImage itself.
        watermarkImage.layout(x, y, x + bmpWidth, y + bmpHeight);

        showAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.watermark_show);
        hideAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.button_hide);

        showAnimator.setTarget(watermarkImage);
        hideAnimator.setTarget(watermarkImage);


        // Single-element array so the listener can flip it: odd show ends use foregroundDrawable,
        // even ones backgroundDrawable.
        final boolean[] first = {false};

        // Each show end sets the badge background and starts the hide animator, chaining the loop.
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (watermarkImage == null || !watermarkEnabled) return;
                first[0] = !first[0];
                watermarkImage.setVisibility(VISIBLE);
                if (first[0]) {
                    watermarkImage.setBackground(foregroundDrawable);
                } else {
                    watermarkImage.setVisibility(VISIBLE);
                    watermarkImage.setBackground(backgroundDrawable);
                }
                if (hideAnimator != null && watermarkImage != null) {
                    hideAnimator.start();
                }
            }
        });

        // Each hide end posts a show restart 1000 ms later on watermarkImage, closing the loop.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (watermarkImage == null || !watermarkEnabled || showAnimator == null) return;
                // Wait 1000ms before restarting show
                restartShow = () -> {
                    if (watermarkImage != null && watermarkEnabled) {
                        showAnimator.start();
                    }
                };
                watermarkImage.postDelayed(restartShow, 1000);
            }
        });

        animating = true;
        showAnimator.start();
    }

    // Stop animations
    private void stopAnimations() {
        // Cancels both animators, drops their listeners so the loop cannot chain on, and removes
        // any pending restart, then clears animating so a new loop can start.
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator.removeAllListeners();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator.removeAllListeners();
        }
        if (watermarkImage != null) {
            watermarkImage.removeCallbacks(restartShow);
        }
        animating = false;
    }

    @Override
    public void onBoundsChanged(int viewId, int left, int top, int width, int height, float scale) {
        // Acts only in mode 4 for layer id 2, and only while a listener is set; otherwise the
        // OverlayItem is not updated either.
        if (mode == 4 && viewId == 2) {
            if (positionListener != null) {
                OverlayItem overlayItem = findOverlayItem(viewId);
                if (overlayItem != null) {
                    overlayItem.setLeft(left);
                    overlayItem.setTop(top);
                    overlayItem.setWidth(width);
                    overlayItem.setHeight(height);
                    overlayItem.setScale(scale);
                }
                positionListener.onPositionChanged(left, top, width, height, scale);
            }
        }
    }

    /**
     * Get the position listener.
     */
    public OverlayPositionListener getOverlayPositionListener() {
        return positionListener;
    }

    // Add overlay
    public void addOverlay(OverlayItem overlayItem) {
        // Ids run 1, 2, 3 in call order, so the second overlay added gets id 2.
        overlayCount = overlayCount + 1;
        overlayItem.setLayerId(overlayCount);
        overlayItems.add(overlayItem);
        TransformableImageView transformableImageView = new TransformableImageView(getContext(), this, overlayCount, overlayItem.getLabel(), overlayItem.isVisible());
        // Uses the mode at the time of the call; before the first layout containerWidth is still
        // -1, and updateItemSizes resets the size in onLayout.
        if (mode == 4 && overlayCount == 2) {
            transformableImageView.setGesturesEnabled(true);
            transformableImageView.setParentSize(containerWidth, containerHeight);
        }
        transformableImageView.setMode(mode);
        itemViews.add(transformableImageView);
        contentLayer.addView(transformableImageView);
    }


    /**
     * Pause watermark animations.
     */
    public void pauseWatermark() {
        stopAnimations();
    }

    /**
     * Resume watermark animations if they were paused.
     */
    public void resumeWatermark() {
        if (watermarkImage != null && watermarkEnabled && containerWidth > 0 && containerHeight > 0) {
            // Clears the guard so a loop left marked as running cannot block the restart.
            animating = false;
            startWatermarkAnimation();
        }
    }

    /**
     * Remove watermark and stop all animations.
     */
    public void removeWatermark() {
        // watermarkEnabled goes false before the view is removed so any listener or delayed show
        // still running returns early.
        stopAnimations();
        watermarkEnabled = false;

        if (watermarkImage != null && watermarkImage.getParent() != null) {
            ((ViewGroup) watermarkImage.getParent()).removeView(watermarkImage);
        }
        if (watermarkImage != null) {
            watermarkImage.removeCallbacks(restartShow);
        }
        watermarkImage = null;

        // Notify clients through interface
        notifyWatermarkRemoved();
    }

    /**
     * Pushes the current content size to the interactive item in mode 4; called on every layout.
     */
    public void updateItemSizes() {
        for (TransformableImageView itemView : itemViews) {
            if (itemView.getViewId() == 2)
            {
                if (mode == 4) {
                    itemView.setParentSize(containerWidth, containerHeight);
                }
            }
        }
    }


    /**
     * Affects later addOverlay calls and layouts; views already added keep the mode they were
     * given.
     */
    public void setCurrentMode(int mode) {
        this.mode = mode;
        Log.d("ParentView", "Mode set to: " + mode);
    }


    public void setOverlayPositionListener(OverlayPositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setShowWatermarkInterface(WatermarkCallback callback) {
        this.showCallback = callback;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content area takes the full width if the source's aspect fits, else the full height.
        // Example: 1080x1920 available, source 1920x1080 gives 1080x607 and offsetY (1920-607)/2 =
        // 656; 2000x600 available gives height 600, width 1066, offsetX 467.
        int availableWidth = r - l - getPaddingLeft() - getPaddingRight();
        int availableHeight = b - t - getPaddingBottom() - getPaddingTop();


        containerWidth = availableWidth;
        containerHeight = containerWidth * sourceHeight / sourceWidth;

        if (containerHeight > availableHeight) {
            containerHeight = availableHeight;
            containerWidth = containerHeight * sourceWidth / sourceHeight;
        }
        updateItemSizes();
        lastWidth = containerWidth;
        Log.e("testchildContainerWidth", containerWidth + "");
        Log.e("testchildContainerWIdth", containerHeight + "");
        offsetX = (availableWidth - containerWidth) / 2;
        offsetY = (availableHeight - containerHeight) / 2;
        contentLayer.layout(offsetX, offsetY, offsetX + containerWidth, offsetY + containerHeight);

        // A new frame rebuilds the loop, so the watermark moves to the new bottom-right corner.
        if (changed) stopAnimations();
        startWatermarkAnimation();

        if (watermarkImage != null) {
            watermarkImage.setOnClickListener(this::onViewClicked);
        }

        // Sent on every layout, with the content width and height.
        notifyWatermarkShown(lastWidth, containerHeight);

        for (int i = 0; i < itemViews.size(); i++) {
            // Item view ids equal their OverlayItem layer ids, assigned together in addOverlay.
            OverlayItem overlayItem = findOverlayItem(itemViews.get(i).viewId);
            Log.i("ImageModel", overlayItem.getLeft() + " y " + overlayItem.getTop()  + " w " + overlayItem.getWidth()  + " h " + overlayItem.getHeight() );

            Rect rect = scaleRect(new Rect(overlayItem.getLeft(), overlayItem.getTop(), overlayItem.getLeft() + overlayItem.getWidth(), overlayItem.getTop() + overlayItem.getHeight()), containerWidth, containerHeight);
            Log.i("ImageModel_optimize", rect.left + " right " + rect.right + " top " + rect.top + " h " + rect.bottom);
            // Coordinates are relative to contentLayer, the item views' parent.
            itemViews.get(i).layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }


}
