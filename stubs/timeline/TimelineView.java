// Stand-in for the app maker's timeline library (not served by any registry): a horizontal strip of
// the clips, each shown by a frame of its video. Tapping a clip selects it and asks to replace it,
// dragging a clip (long press) onto another swaps the two, and the corner cross asks to remove it
// while removing is enabled. The listeners hear each of these.
package timeline;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.TimelineItem;

public class TimelineView {
    public interface ReplaceListener {
        void onItemReplace(int itemId);
    }

    public interface MoveListener {
        void onItemMoved(int fromIndex, int toIndex);
    }

    public interface SelectListener {
        void onItemSelected(int itemId, TimelineItem selectedItem);
    }

    public interface RemoveListener {
        void onItemRemoved(int itemId);
    }

    private static final int BASE_SIZE_DP = 64;

    private final TimelineBuilder b;
    private final HorizontalScrollView scroll;
    private final LinearLayout strip;
    private final ArrayList<TimelineItem> items = new ArrayList<>();
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean addEnabled = true;
    private int selectedId = -1;

    TimelineView(TimelineBuilder builder) {
        b = builder;
        scroll = new HorizontalScrollView(b.context);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(b.width, ViewGroup.LayoutParams.WRAP_CONTENT));
        strip = new LinearLayout(b.context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setGravity(b.gravity);
        if (b.divider != null) {
            strip.setDividerDrawable(b.divider);
            strip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
        scroll.addView(strip);
        if (b.snap) {
            scroll.setOnTouchListener((v, e) -> {
                if (e.getAction() == MotionEvent.ACTION_UP && strip.getChildCount() > 0) {
                    int w = strip.getChildAt(0).getWidth();
                    if (w > 0) v.post(() -> scroll.smoothScrollTo(Math.round(scroll.getScrollX() / (float) w) * w, 0));
                }
                return false;
            });
        }
    }

    public View getView() {
        return scroll;
    }

    public ArrayList<TimelineItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<TimelineItem> list) {
        items.clear();
        items.addAll(list);
        rebuild();
    }

    public void addItem(TimelineItem item) {
        items.add(item);
        rebuild();
        scroll.post(() -> scroll.fullScroll(View.FOCUS_RIGHT));
    }

    public void removeItem(int itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == itemId) {
                items.remove(i);
                break;
            }
        }
        if (selectedId == itemId) selectedId = -1;
        rebuild();
    }

    /** Whether clips may be removed: the corner crosses show only while it is on. */
    public void setAddEnabled(boolean enabled) {
        addEnabled = enabled;
        rebuild();
    }

    public void onDestroy() {
        loader.shutdownNow();
        strip.removeAllViews();
    }

    /** Swaps the clips at the two positions and tells the move listener. */
    public void moveItem(int fromIndex, int toIndex) {
        if (fromIndex == toIndex || fromIndex < 0 || toIndex < 0 || fromIndex >= items.size() || toIndex >= items.size()) return;
        Collections.swap(items, fromIndex, toIndex);
        rebuild();
        if (b.moveListener != null) b.moveListener.onItemMoved(fromIndex, toIndex);
    }

    private int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, b.context.getResources().getDisplayMetrics()));
    }

    private void rebuild() {
        strip.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            strip.addView(itemView(items.get(i), i));
        }
    }

    private View itemView(TimelineItem item, int index) {
        boolean selected = item.getId() == selectedId;
        FrameLayout frame = new FrameLayout(b.context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(BASE_SIZE_DP * b.itemSize.width), dp(BASE_SIZE_DP * b.itemSize.height));
        lp.setMargins(dp(b.padding), dp(b.padding), dp(b.padding), dp(b.padding));
        frame.setLayoutParams(lp);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.DKGRAY);
        border.setCornerRadius(dp(b.cornerRadius));
        border.setStroke(dp(selected ? b.selectedBorderWidth + b.borderWidth : b.borderWidth), selected ? b.selectedColor : b.borderColor);
        frame.setBackground(border);
        int inset = dp(b.borderWidth);
        frame.setPadding(inset, inset, inset, inset);

        ImageView thumb = new ImageView(b.context);
        thumb.setScaleType(b.scaleType);
        thumb.setClipToOutline(true);
        frame.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadFrame(item.getPath(), thumb);

        if (b.icon != null) {
            ImageView handle = new ImageView(b.context);
            handle.setImageBitmap(b.icon);
            FrameLayout.LayoutParams hp = new FrameLayout.LayoutParams(dp(b.iconWidth), dp(b.iconHeight), Gravity.START | Gravity.BOTTOM);
            hp.setMargins(dp(b.iconMargin), dp(b.iconMargin), dp(b.iconMargin), dp(b.iconMargin));
            frame.addView(handle, hp);
        }
        if (b.flag) {
            TextView number = label(String.valueOf(index + 1));
            frame.addView(number, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        }
        if (addEnabled) {
            TextView remove = label("\u00d7");
            remove.setBackgroundColor(Color.argb(160, 0, 0, 0));
            remove.setOnClickListener(v -> {
                if (b.removeListener != null) b.removeListener.onItemRemoved(item.getId());
                else removeItem(item.getId());
            });
            frame.addView(remove, new FrameLayout.LayoutParams(dp(b.iconWidth), dp(b.iconHeight), Gravity.END | Gravity.TOP));
        }

        frame.setOnClickListener(v -> {
            selectedId = (selectedId == item.getId() && b.deselectOnSecondTap) ? -1 : item.getId();
            rebuild();
            if (b.selectListener != null) b.selectListener.onItemSelected(item.getId(), item);
            if (b.replaceListener != null) b.replaceListener.onItemReplace(item.getId());
        });
        frame.setOnLongClickListener(v -> v.startDragAndDrop(ClipData.newPlainText("timeline", String.valueOf(item.getId())), new View.DragShadowBuilder(v), v, 0));
        frame.setOnDragListener((v, e) -> {
            if (e.getAction() == DragEvent.ACTION_DROP && e.getLocalState() instanceof View) {
                moveItem(strip.indexOfChild((View) e.getLocalState()), strip.indexOfChild(v));
            }
            return true;
        });
        return frame;
    }

    private TextView label(String text) {
        TextView t = new TextView(b.context);
        t.setText(text);
        t.setTextColor(b.textColor);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.textSize);
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(2), 0, dp(2), 0);
        return t;
    }

    /** A frame from the clip's first second, read off the UI thread. */
    private void loadFrame(String path, ImageView target) {
        if (path == null || loader.isShutdown()) return;
        loader.execute(() -> {
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                frame = retriever.getFrameAtTime(0);
            } catch (RuntimeException ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            Bitmap result = frame;
            if (result != null) main.post(() -> target.setImageBitmap(result));
        });
    }
}
