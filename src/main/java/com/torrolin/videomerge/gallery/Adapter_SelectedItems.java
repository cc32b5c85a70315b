/*
 * Keeps its own copy of the picked Uris and builds each item in code: a 72 dp square FrameLayout
 * with a centre-cropped thumbnail and a cross label in its top end corner. Tapping the cross
 * passes that item's Uri to the listener. The list changes only when updateItems replaces it and
 * redraws every item.
 */
package com.torrolin.videomerge.gallery;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrolin.videomerge.R;

import java.util.ArrayList;

/**
 * The strip of picked videos. Each item has a remove button that hands its Uri to the listener.
 */
public class Adapter_SelectedItems extends RecyclerView.Adapter<Adapter_SelectedItems.Holder> {

    public interface AdapterListener {
        void removeImage(Uri uri);
    }

    private final Context context;
    /**
     * Owned by the adapter; updateItems copies the caller's list into it, so later changes to that
     * list show only after another update.
     */
    private final ArrayList<Uri> items = new ArrayList<>();
    private AdapterListener listener;

    public Adapter_SelectedItems(Context context) {
        this.context = context;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    public void updateItems(ArrayList<Uri> uris) {
        items.clear();
        items.addAll(uris);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 72 dp converted to pixels and rounded; at density 3 this is 216.
        int size = Math.round(72 * context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        ImageView thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView remove = new TextView(context);
        remove.setText("\u2715");
        remove.setTextColor(Color.WHITE);
        remove.setBackgroundColor(0xB0000000);
        // Side padding is a twelfth of the item size, 18 px at density 3.
        remove.setPadding(size / 12, 0, size / 12, 0);
        // Added after the thumbnail, so FrameLayout draws it on top.
        frame.addView(remove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new Holder(frame, thumb, remove);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Uri uri = items.get(position);
        // load_image shows while loading, and img_error if the load fails.
        Glide.with(context).load(uri.toString()).placeholder(R.drawable.load_image)
                .error(R.drawable.img_error).into(holder.thumb);
        holder.remove.setOnClickListener(v -> {
            // Passes the Uri, not a position, so the listener removes the item by value.
            if (listener != null) listener.removeImage(uri);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView remove;

        Holder(FrameLayout frame, ImageView thumb, TextView remove) {
            super(frame);
            this.thumb = thumb;
            this.remove = remove;
        }
    }
}
