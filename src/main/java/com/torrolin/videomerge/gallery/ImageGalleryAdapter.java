/*
 * Supplies grid tiles for a list of video Uris, each a FrameLayout holding a full-size thumbnail
 * with a corner overlay on top. getView reuses or builds the tile and uses the GridView's column
 * width as its height so tiles come out square. It loads the thumbnail with Glide, then shows a
 * check mark when the hosting context is VideoPickerActivity and its mSelectedImages contains the
 * Uri. The list is kept by reference, so changes made by the owner appear after
 * notifyDataSetChanged.
 */
package com.torrolin.videomerge.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torrolin.videomerge.R;
import com.torrolin.videomerge.VideoPickerActivity;

import java.util.List;

/**
 * Grid of one folder's videos. On VideoPickerActivity a tile carries a check mark while its video
 * is in the activity's selection.
 */
public class ImageGalleryAdapter extends BaseAdapter {

    private final Context context;
    private final List<Uri> videos;

    public ImageGalleryAdapter(Context context, List<Uri> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Uri getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout tile = (FrameLayout) convertView;
        if (tile == null) {
            tile = new FrameLayout(context);
            ImageView thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tile.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Child 1 is the overlay pinned to the top end corner; getView finds thumbnail and
            // overlay by these child indexes.
            tile.addView(new ImageView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // Falls back to -1 when the parent is not a GridView; any non-positive width leads to
        // WRAP_CONTENT height below.
        int size = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : -1;
        // Height equals the column width, so a 240 px column gives a 240 x 240 tile; this is
        // reapplied on every call because recycled tiles may come from a different column width.
        tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT));
        Uri uri = getItem(position);
        Glide.with(context).load(uri.toString()).placeholder(R.drawable.load_image).error(R.drawable.img_error)
                .into((ImageView) tile.getChildAt(0));
        boolean picked = context instanceof VideoPickerActivity
                && ((VideoPickerActivity) context).mSelectedImages.contains(uri);
        ((ImageView) tile.getChildAt(1)).setImageResource(picked ? R.drawable.check : 0);
        return tile;
    }
}
