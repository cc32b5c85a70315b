package mediapicker;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import pickerconfig.AspectRatio;
import pickerstyle.PickerStyle;

/*
 * Stand-in for the media picker library of the app's maker, which no registry serves. A small
 * working replacement: it lists the device's videos from MediaStore (those with the given
 * extensions, newest first) by folder, in a grid with Glide thumbnails and durations. Taps select
 * up to the maximum, a counter shows "n out of max", and Done hands the picked Uris to the
 * Listener. Back leaves an open folder, then closes through the Listener.
 */
public class MediaPicker {

    public interface Listener {
        void onClose();

        void onPermissionRequired();

        void onMediaLoaded();

        void onMediaSelected(ArrayList<Uri> uris);

        void onSelectionChanged(int size);

        void onItemCountChanged(int size);

        void onMediaClicked(Uri data, boolean zipFile);
    }

    private static final String TAG = "MediaPicker";
    private static final Uri TABLE = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private final Context context;
    private final MediaPickerBuilder config;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LinkedHashMap<String, List<Item>> folders = new LinkedHashMap<>();
    private final ArrayList<Uri> selected = new ArrayList<>();
    /** The folder whose videos are shown; null while the folder list is shown. */
    private String openFolder;

    private LinearLayout root;
    private TextView title, counter, empty;
    private GridLayoutManager layoutManager;
    private final TileAdapter adapter = new TileAdapter();

    private static final class Item {
        final Uri uri;
        final long duration;

        Item(Uri uri, long duration) {
            this.uri = uri;
            this.duration = duration;
        }
    }

    MediaPicker(MediaPickerBuilder config) {
        this.config = config;
        this.context = config.context;
        this.listener = config.listener;
    }

    /** Builds the picker's views: toolbar (back, title, done), counter bar and the grid. */
    public void init() {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(config.backgroundColor);

        LinearLayout toolbar = new LinearLayout(context);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setBackgroundColor(config.toolbarColor);
        toolbar.setPadding(dp(8), dp(8), dp(8), dp(8));
        ImageView back = toolbarIcon(config.backIcon);
        back.setContentDescription("Back");
        back.setOnClickListener(v -> onBackPressed());
        title = new TextView(context);
        title.setTextColor(config.titleColor);
        title.setTextSize(config.titleSize);
        title.setGravity(config.gravity);
        title.setTypeface(font(config.titleFont));
        title.setVisibility(config.showTitle ? View.VISIBLE : View.GONE);
        ImageView done = toolbarIcon(config.doneIcon);
        done.setContentDescription("Done");
        done.setOnClickListener(v -> listener.onMediaSelected(new ArrayList<>(selected)));
        toolbar.addView(back);
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        toolbar.addView(done);
        root.addView(toolbar);

        counter = new TextView(context);
        counter.setBackgroundColor(config.selectionBarColor);
        counter.setTextColor(config.selectionTextColor);
        counter.setGravity(Gravity.CENTER);
        counter.setPadding(0, dp(6), 0, dp(6));
        counter.setVisibility(config.showCounter ? View.VISIBLE : View.GONE);
        root.addView(counter);

        FrameLayout body = new FrameLayout(context);
        RecyclerView grid = new RecyclerView(context);
        layoutManager = new GridLayoutManager(context, config.folderSpan);
        grid.setLayoutManager(layoutManager);
        grid.setPadding(dp(config.itemSpacing), dp(config.itemSpacing), dp(config.itemSpacing), dp(config.itemSpacing));
        grid.setAdapter(adapter);
        body.addView(grid);
        empty = new TextView(context);
        empty.setText("No videos found");
        empty.setTextColor(config.titleColor);
        empty.setTypeface(font(config.emptyMessageFont));
        empty.setGravity(Gravity.CENTER);
        empty.setVisibility(View.GONE);
        body.addView(empty);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        render();
    }

    public View getView() {
        return root;
    }

    /** Reloads the videos off the main thread, or asks for the permission when access is missing. */
    public void refresh() {
        if (!hasAccess()) {
            listener.onPermissionRequired();
            return;
        }
        new Thread(() -> {
            LinkedHashMap<String, List<Item>> found = query();
            mainHandler.post(() -> show(found));
        }, TAG).start();
    }

    /** Leaves an open folder; from the folder list, closes the picker. */
    public void onBackPressed() {
        if (openFolder != null) {
            openFolder = null;
            render();
        } else {
            listener.onClose();
        }
    }

    private boolean hasAccess() {
        if (Build.VERSION.SDK_INT >= 33) {
            return granted(Manifest.permission.READ_MEDIA_VIDEO)
                    || (Build.VERSION.SDK_INT >= 34 && granted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED));
        }
        return granted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The accepted videos grouped by folder; folders in the order of their first video. */
    private LinkedHashMap<String, List<Item>> query() {
        LinkedHashMap<String, List<Item>> found = new LinkedHashMap<>();
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        String order = MediaStore.Video.Media.DATE_MODIFIED + (config.sortOrder > 0 ? " ASC" : " DESC");
        try (Cursor cursor = context.getContentResolver().query(TABLE, columns, null, null, order)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                if (!accepted(name, mime)) continue;
                String folder = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                found.computeIfAbsent(folder == null ? "" : folder, k -> new ArrayList<>())
                        .add(new Item(ContentUris.withAppendedId(TABLE, id), duration));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not read the videos", e);
        }
        return found;
    }

    private boolean accepted(String name, String mime) {
        if (config.extensions == null || config.extensions.length == 0) return true;
        List<String> wanted = Arrays.asList(config.extensions);
        String extension = name == null ? null : name.substring(name.lastIndexOf('.') + 1);
        String subtype = mime == null ? null : mime.substring(mime.indexOf('/') + 1);
        return wanted.contains(extension) || wanted.contains(subtype);
    }

    private void show(LinkedHashMap<String, List<Item>> found) {
        folders = found;
        ArrayList<Uri> present = new ArrayList<>();
        int total = 0;
        for (List<Item> items : found.values()) {
            total += items.size();
            for (Item item : items) present.add(item.uri);
        }
        selected.retainAll(present);
        if (openFolder != null && !found.containsKey(openFolder)) openFolder = null;
        render();
        listener.onMediaLoaded();
        listener.onItemCountChanged(total);
    }

    private void render() {
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        layoutManager.setSpanCount(openFolder == null ? config.folderSpan
                : landscape ? config.landscapeSpan : config.portraitSpan);
        title.setText(openFolder == null ? "Videos" : openFolder);
        empty.setVisibility(config.showEmptyMessage && folders.isEmpty() ? View.VISIBLE : View.GONE);
        updateCounter();
        adapter.notifyDataSetChanged();
    }

    private void updateCounter() {
        counter.setText(String.format(Locale.getDefault(), "%d out of %d", selected.size(), config.maxSelection));
    }

    private void onTileClick(int position) {
        if (openFolder == null) {
            openFolder = new ArrayList<>(folders.keySet()).get(position);
            render();
            return;
        }
        Uri uri = folders.get(openFolder).get(position).uri;
        listener.onMediaClicked(uri, false);
        if (selected.contains(uri)) {
            selected.remove(uri);
        } else if (selected.size() < config.maxSelection) {
            selected.add(uri);
        } else {
            Toast.makeText(context, "You can pick up to " + config.maxSelection, Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.notifyItemChanged(position);
        updateCounter();
        listener.onSelectionChanged(selected.size());
    }

    private ImageView toolbarIcon(String name) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(drawable(name));
        int padding = dp(config.toolbarIconPadding);
        icon.setPadding(padding, padding, padding, padding);
        icon.setLayoutParams(new LinearLayout.LayoutParams(dp(config.toolbarIconWidth) + 2 * padding,
                dp(config.toolbarIconHeight) + 2 * padding));
        return icon;
    }

    private int drawable(String name) {
        return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private Typeface font(String asset) {
        try {
            return asset == null ? null : Typeface.createFromAsset(context.getAssets(), asset);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** A tile whose height follows its width by the configured ratio. */
    private static final class RatioTile extends FrameLayout {
        AspectRatio ratio = new AspectRatio(1, 1);

        RatioTile(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width * ratio.height / Math.max(1, ratio.width);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    private static final class Tile extends RecyclerView.ViewHolder {
        final RatioTile frame;
        final ImageView image, icon, check;
        final TextView label;

        Tile(RatioTile frame, ImageView image, ImageView icon, ImageView check, TextView label) {
            super(frame);
            this.frame = frame;
            this.image = image;
            this.icon = icon;
            this.check = check;
            this.label = label;
        }
    }

    private final class TileAdapter extends RecyclerView.Adapter<Tile> {

        @Override
        public int getItemCount() {
            return openFolder == null ? folders.size() : folders.get(openFolder).size();
        }

        @Override
        public Tile onCreateViewHolder(ViewGroup parent, int viewType) {
            RatioTile frame = new RatioTile(context);
            ImageView image = new ImageView(context);
            frame.addView(image, new FrameLayout.LayoutParams(-1, -1));
            ImageView icon = new ImageView(context);
            frame.addView(icon, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            ImageView check = new ImageView(context);
            frame.addView(check, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            TextView label = new TextView(context);
            label.setPadding(dp(4), dp(2), dp(4), dp(2));
            frame.addView(label, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
            Tile tile = new Tile(frame, image, icon, check, label);
            frame.setOnClickListener(v -> {
                int position = tile.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) onTileClick(position);
            });
            return tile;
        }

        @Override
        public void onBindViewHolder(Tile tile, int position) {
            boolean folderList = openFolder == null;
            PickerStyle.Builder style = style(folderList ? config.folderStyle : config.mediaStyle);
            List<Item> items = folderList ? new ArrayList<>(folders.values()).get(position) : folders.get(openFolder);
            Item item = folderList ? items.get(0) : items.get(position);
            boolean isSelected = !folderList && selected.contains(item.uri);

            tile.frame.ratio = folderList ? config.folderRatio : config.mediaRatio;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, -2);
            params.setMargins(dp(style.horizontalMargin), dp(style.verticalMargin), dp(style.horizontalMargin), dp(style.verticalMargin));
            tile.frame.setLayoutParams(params);
            tile.frame.setBackgroundColor(isSelected ? style.selectedBackgroundColor : style.backgroundColor);
            GradientDrawable stroke = new GradientDrawable();
            stroke.setCornerRadius(dp(style.cornerRadius));
            stroke.setStroke(dp(style.strokeWidth), isSelected ? style.selectedStrokeColor : style.strokeColor);
            stroke.setColor(isSelected ? (config.accentColor & 0x00FFFFFF) | 0x40000000 : Color.TRANSPARENT);
            tile.frame.setForeground(stroke);

            tile.image.setScaleType(style.scaleType != null ? style.scaleType : config.scaleType);
            Glide.with(context).load(item.uri).placeholder(drawable(style.placeholder))
                    .error(drawable(style.errorImage)).into(tile.image);

            if (folderList) {
                String name = new ArrayList<>(folders.keySet()).get(position);
                tile.label.setVisibility(View.VISIBLE);
                tile.label.setCompoundDrawables(null, null, null, null);
                tile.label.setText(name + " (" + items.size() + ")");
                tile.label.setTextColor(style.textColor);
                tile.label.setTextSize(style.textSize);
                tile.label.setGravity(style.gravity);
                tile.label.setTypeface(font(style.font));
                tile.label.setBackgroundColor((style.backgroundColor & 0x00FFFFFF) | 0xB0000000);
                tile.icon.setVisibility(View.GONE);
                tile.check.setVisibility(View.GONE);
                return;
            }
            PickerStyle.Builder badge = style(config.badgeStyle);
            boolean showInfo = config.infoType == MediaPickerBuilder.InfoType.DURATION;
            tile.label.setVisibility(showInfo ? View.VISIBLE : View.GONE);
            tile.label.setText(formatDuration(item.duration));
            tile.label.setTextColor(badge.infoTextColor != 0 ? badge.infoTextColor : style.textColor);
            tile.label.setTextSize(badge.infoTextSize > 0 ? badge.infoTextSize : style.textSize);
            tile.label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tile.label.setBackgroundColor((badge.backgroundColor & 0x00FFFFFF) | 0xB0000000);
            tile.label.setCompoundDrawablePadding(dp(badge.iconPadding));
            tile.label.setCompoundDrawables(badge.icon == null ? null
                    : scaled(badge.icon, badge.iconWidth, badge.iconHeight), null, null, null);
            tile.icon.setVisibility(style.icon == null ? View.GONE : View.VISIBLE);
            if (style.icon != null) tile.icon.setImageDrawable(scaled(style.icon, style.iconWidth, style.iconHeight));

            PickerStyle.Builder check = style(config.checkStyle);
            tile.check.setVisibility(check.showCheckBox ? View.VISIBLE : View.GONE);
            tile.check.setImageResource(drawable(isSelected ? check.checkedIcon : check.uncheckedIcon));
            FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(dp(check.checkWidth), dp(check.checkHeight),
                    Gravity.TOP | Gravity.END);
            checkParams.setMargins(0, dp(check.checkMarginTop), dp(check.checkMarginEnd), 0);
            tile.check.setLayoutParams(checkParams);
        }

        private PickerStyle.Builder style(PickerStyle.Builder style) {
            return style != null ? style : PickerStyle.builder(context);
        }

        private Drawable scaled(Bitmap bitmap, int widthDp, int heightDp) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setBounds(new Rect(0, 0, dp(widthDp), dp(heightDp)));
            return drawable;
        }
    }
}
