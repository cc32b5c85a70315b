/*
 * Feeds a list widget with one row per video folder, built from a LinkedHashMap whose iteration
 * order becomes the row order. The constructor splits the map into two lists, names and Uri lists,
 * that stay aligned by index. getView reuses or builds a row holding a thumbnail and a label. It
 * then loads the folder's first Uri into the thumbnail through Glide and writes the name followed
 * by the video count.
 */
package com.torrolin.videomerge.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrolin.videomerge.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * List of video folders: each row shows the folder's first video, its name and how many videos
 * it holds. getItem gives the folder's list of video Uris.
 */
public class GalleryFolderAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> names;
    private final List<List<Uri>> folders;

    public GalleryFolderAdapter(Context context, LinkedHashMap<String, List<Uri>> folders) {
        this.context = context;
        // keySet and values of the same map iterate in the same order, so names.get(i) and
        // folders.get(i) describe the same folder; these are copies, so later changes to the map
        // do not show up here.
        this.names = new ArrayList<>(folders.keySet());
        this.folders = new ArrayList<>(folders.values());
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is assumed to be one built below: child 0 is the thumbnail and child 1
        // the label, and the lines after the if rely on those indexes.
        LinearLayout row = (LinearLayout) convertView;
        // 72 dp in pixels, for example 189 at density 2.625; the row padding is size / 8 with
        // integer division, so 23 px in that case.
        int size = Math.round(72 * context.getResources().getDisplayMetrics().density);
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(size / 8, size / 8, size / 8, size / 8);
            ImageView thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(thumb, new LinearLayout.LayoutParams(size, size));
            TextView label = new TextView(context);
            label.setPadding(size / 4, 0, 0, 0);
            label.setTextSize(16);
            row.addView(label);
        }
        List<Uri> videos = folders.get(position);
        // Only the first Uri is used as the thumbnail, and get(0) throws on an empty list, so
        // every folder passed in needs at least one video.
        Glide.with(context).load(videos.get(0).toString()).placeholder(R.drawable.load_image)
                .error(R.drawable.img_error).into((ImageView) row.getChildAt(0));
        ((TextView) row.getChildAt(1)).setText(names.get(position) + " (" + videos.size() + ")");
        return row;
    }
}
