/*
 * Shows AudioInfo rows in a RecyclerView and wires each ItemViewHolder back to the shared list.
 * Row changes flow through the holder's ItemListener into the same list object the caller passed
 * in. A removal takes an item out, a finished range drag stores new start and end times, and the
 * checkbox stores the enable flag. The edit button puts the row's AudioInfo and position into a
 * Bundle and starts AudioTrimmerActivity for a result. getTutorialTarget arms a flag so that the
 * next edit launch uses the tutorial request code.
 */
package com.fennotro.audioeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.audioeditor.audioEditing.AudioTrimmerActivity;

import java.util.ArrayList;
import java.util.List;

import analytics.EventLogger;

public class AudioListAdapter extends RecyclerView.Adapter {


    /**
     * The launching activity gets one of these two codes back in its result callback; which one is
     * used depends on tutorialShowing at click time.
     */
    private static int REQUEST_TRIM = 1077;
    private static int REQUEST_TRIM_TUTORIAL = 1078;
    private ItemViewHolder lastViewHolder;
    /**
     * The list is raw but must hold AudioInfo items. onBindViewHolder casts each element, so
     * anything else added here fails at bind time with a ClassCastException.
     */
    private List audioList = new ArrayList<>();
    private long maxDuration = 0 ;
    private boolean tutorialShowing = false;
    private Activity activity;

    /**
     * The context is cast to Activity, so any other Context throws here. The list is kept by
     * reference, so the adapter's removals, additions and updates show in the caller's list too.
     */
    public AudioListAdapter(Context context, ArrayList audioInfoArrayList, long maxDuration ) {
        this.activity = (Activity)context;
        this.audioList = audioInfoArrayList;
        this.maxDuration = maxDuration;
    }

    private void bindView(ItemViewHolder holder, AudioInfo audioInfo, int position){

        // Rows at positions 0 and 1 always show their controls. From position 2 on, a row whose
        // showInfo is false has its controls hidden and skips holder.bind.
        if (position > 1 && !audioInfo.isShowInfo()){
            holder.controlsLayout.setVisibility(View.GONE);
        }
        else {
            holder.controlsLayout.setVisibility(View.VISIBLE);
            holder.bind(holder, audioInfo.getDuration(), this.maxDuration, audioInfo);
        }



        // Listeners are replaced on every bind and capture this bind's position and item. Removal
        // uses the holder's layout position at click time, and notifyDataSetChanged then rebinds
        // every row so that captured positions match the list again.
        holder.setItemListener(new ItemViewHolder.ItemListener() {
            @Override
            public void onItemRemove(int pos) {
                audioList.remove(pos);
                notifyDataSetChanged();
            }

            @Override
            public void onRangeChanged(long startDur, long endDur) {
                audioInfo.setStartTime(startDur);
                audioInfo.setEndTime(endDur);
                audioList.set(position, audioInfo);
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putParcelable("audioInfo", audioInfo);
                bundle.putInt("audioPos", position);
                bundle.putBoolean("isTutorialShowing",tutorialShowing);
                Intent intent = new Intent(activity, AudioTrimmerActivity.class);
                intent.putExtra("bundle" ,bundle);
                // The tutorial flag is cleared after the launch, so only the first edit after
                // getTutorialTarget uses the tutorial code: two taps send 1078 and then 1077.
                if(tutorialShowing){
                    activity.startActivityForResult(intent, REQUEST_TRIM_TUTORIAL);

                }
                else{
                    activity.startActivityForResult(intent, REQUEST_TRIM);

                }
                // Called right after starting the activity so that the custom enter and exit
                // animations apply to that transition.
                activity.overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
                tutorialShowing=false;
            }
        });

        // Set after holder.bind, which clears the old listener before setting the checked state.
        // Restoring the state during binding therefore doesn't fire a previous row's listener.
        holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {


                    audioInfo.setEnable( 1);

                    audioList.set(position, audioInfo);

                    holder.disabledOverlay.setVisibility(View.GONE);
                    EventLogger.logEvent(activity,"SELECT_AUDIO_AUDIO_ENABLE", null);
                } else {
                    // A disabled item gets 0 and its overlay is shown. The overlay consumes
                    // touches, so the row's controls stop reacting until the box is checked again.
                    audioInfo.setEnable( 0);

                    audioList.set(position, audioInfo);

                    holder.disabledOverlay.setVisibility(View.VISIBLE);
                    EventLogger.logEvent(activity,"SELECT_AUDIO_AUDIO_DESABLE", null);
                }
            }
        });

    }

    @Override
    public int getItemCount() { return audioList.size(); }

    /**
     * Appends at the end; notifyDataSetChanged rebinds all rows rather than animating a single
     * insert.
     */
    public void addAudio(AudioInfo newAudio){
        audioList.add(audioList.size(),newAudio);
        notifyDataSetChanged();
    }

    /**
     * Besides returning the edit button, this sets tutorialShowing, so it should only be called
     * when the tutorial is actually shown.
     */
    public View getTutorialTarget(ItemViewHolder holder){
        tutorialShowing=true;
        return holder.getEditButton();
    }

    public View getCheckTarget(ItemViewHolder holder){
        return holder.getSelectCheckBox();
    }

    /**
     * No notify is issued here, so only rows bound after this call use the new maximum.
     */
    public void setMaxDuration(long maxDur){
        maxDuration = maxDur;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((ItemViewHolder)holder, (AudioInfo) audioList.get(position), position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View viewItem = layoutInflater.inflate(LayoutIds.audioListItem, parent, false);

        ItemViewHolder itemviewHolder = new ItemViewHolder(viewItem, activity);

        lastViewHolder = itemviewHolder;
        return itemviewHolder;



    }

}
