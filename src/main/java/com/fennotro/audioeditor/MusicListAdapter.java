/*
 * Shows a list of AudioInfo tracks in AudioListViewHolder rows and writes the user's edits back
 * into that list. Each bind loads the item with the current timeline length and installs new
 * listeners that capture the item and its bind position. A finished drag stores the start and end
 * times, the checkbox stores the enable flag, delete removes the item, and the edit icon opens
 * AudioTrimmerActivity for a result. The adapter keeps the list passed to the constructor by
 * reference, so the caller's list sees these edits too.
 */
package com.fennotro.audioeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.fennotro.audioeditor.audioEditing.AudioTrimmerActivity;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AudioInfo> arrayList = new ArrayList<>();
    /**
     * This is the request code for startActivityForResult. The trimmed result comes back to the
     * hosting Activity's onActivityResult, not to this adapter.
     */
    private static int TRIM_AUDIO = 1077;
    private Activity mContext;
    private long timeLineDuration = 0;


    public MusicListAdapter(Context mContext, ArrayList<AudioInfo> audioInfoList, long timelineSize) {
        // The context must be an Activity, because any other Context makes this cast throw
        // ClassCastException.
        this.mContext = (Activity) mContext;
        this.arrayList = audioInfoList;
        this.timeLineDuration = timelineSize;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewItem = inflater.inflate(R.layout.audio_list, viewGroup, false);
        return new AudioListViewHolder(viewItem, mContext);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setUpListItem((AudioListViewHolder) holder, arrayList.get(position), position);
    }

    /**
     * Holders are recycled, so every listener is replaced on each bind. The closures hold this
     * item and this bind position.
     */
    private void setUpListItem(final AudioListViewHolder holder, final AudioInfo audioInfo, final int position) {
        holder.custom_lay.setVisibility(View.VISIBLE);
        holder.setIcon(holder, audioInfo.getDuration(), timeLineDuration, audioInfo);

        holder.setListeners(new AudioListViewHolder.OnValuesUpdateListener() {
            @Override
            public void onValueUpdate(long leftTime, long rightTime) {
                audioInfo.setStartTime(leftTime);
                audioInfo.setEndTime(rightTime);
                // audioInfo is the object already stored in the list, so the setters change the
                // item in place. set writes it back at the position from the bind.
                arrayList.set(position, audioInfo);

            }

            @Override
            public void onDelete(int position) {
                // This position is the holder's layout position at the time of the click, and it
                // hides the bind position. notifyDataSetChanged rebinds every row, so rows after
                // the removed one get their new positions.
                arrayList.remove(position);
                notifyDataSetChanged();
            }
        });

        holder.edit_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // AudioInfo must be Parcelable. The item and its position travel in a nested
                // Bundle under the extra "bundle".
                bundle.putParcelable("audioInfo", audioInfo);
                bundle.putInt("audioPos", position);
                Intent intent = new Intent(mContext, AudioTrimmerActivity.class);
                intent.putExtra("bundle", bundle);
                mContext.startActivityForResult(intent, TRIM_AUDIO);
                mContext.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });

        // setIcon removed the old listener before calling setChecked, so this listener reacts only
        // to toggles made after the bind.
        holder.enable_icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    audioInfo.setEnable(1);
                    arrayList.set(position, audioInfo);
                    holder.enable_view.setVisibility(View.GONE);
                } else {
                    audioInfo.setEnable(0);
                    arrayList.set(position, audioInfo);
                    holder.enable_view.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * pos equals the size, so the item is appended at the end. Every row is then refreshed.
     */
    public void addAudioInfoObject(AudioInfo audioInfo) {
        int pos = arrayList.size();
        arrayList.add(pos, audioInfo);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Nothing is notified here, so rows that are already bound keep the old maximum until they are
     * bound again.
     */
    public void updateTimelineMax(long timeLineDuration) {
        this.timeLineDuration = timeLineDuration;
    }
}
