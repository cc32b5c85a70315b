/*
 * Shows each Uri of the given list as a centre-cropped Glide thumbnail in the saved_video_item
 * layout. Click handlers are set on every bind. They forward the holder's current adapter
 * position, together with the Uri captured at bind time, to the one optional listener.
 */
package adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrolin.videomerge.R;

import java.util.List;

/**
 * Grid of saved videos: one Glide thumbnail per uri; a tap or long press reports the position
 * and uri to the listener.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, Uri path);

        void onItemLongClick(int position, Uri path);
    }

    private final Context context;
    private final List<Uri> videos;
    /**
     * May stay null; taps are then ignored, though a long press is still consumed.
     */
    private OnItemClickListener listener;

    /**
     * selectionMode: the saved-videos screen passes false, a plain grid, the only form there is.
     */
    public VideoAdapter(Context context, List<Uri> videos, boolean selectionMode) {
        this.context = context;
        this.videos = videos;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.saved_video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Uri uri = videos.get(position);
        // centerCrop fills the thumbnail and cuts off whatever overflows.
        Glide.with(context).load(uri).centerCrop().into(holder.thumbnail);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not bind time, so it follows later moves; it is
            // RecyclerView.NO_POSITION when the item is no longer in the adapter.
            if (listener != null) listener.onItemClick(holder.getBindingAdapterPosition(), uri);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onItemLongClick(holder.getBindingAdapterPosition(), uri);
            // Returning true consumes the long press, so the plain click does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
        }
    }
}
