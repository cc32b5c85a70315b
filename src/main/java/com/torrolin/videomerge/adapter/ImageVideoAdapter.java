package com.torrolin.videomerge.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torrolin.videomerge.R;

import java.util.ArrayList;

/**
 * Grid of video thumbnails, one square tile per video.
 */
public class ImageVideoAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Uri> videos;

    public ImageVideoAdapter(Context context, ArrayList<Uri> videos) {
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
        ImageView thumb = (ImageView) convertView;
        if (thumb == null) {
            thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        int size = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : -1;
        thumb.setLayoutParams(new AbsListView.LayoutParams(-1, size > 0 ? size : -2));
        Glide.with(context).load(getItem(position).toString()).placeholder(R.drawable.load_image)
                .error(R.drawable.img_error).into(thumb);
        return thumb;
    }
}
