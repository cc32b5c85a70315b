/*
 * Drives one row of the audio list: a name label, a range seekbar with start and end time labels,
 * a delete button, a select checkbox, and an overlay that blocks input on disabled rows. The
 * constructor looks up the views and installs their listeners once. bind then loads one AudioInfo
 * into them each time the adapter binds the row. Thumb drags update the labels live, and only a
 * delete tap or the final value of a drag is passed up through the ItemListener that the adapter
 * sets.
 */
package com.fennotro.audioeditor;

import android.app.Activity;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.audioeditor.rangeBar.widgets.BubbleThumbRangeSeekbar;

import java.util.concurrent.TimeUnit;

import analytics.EventLogger;
import com.fennotro.audioeditor.rangeBar.interfaces.OnRangeSeekbarChangeListener;
import com.fennotro.audioeditor.rangeBar.interfaces.OnRangeSeekbarFinalValueListener;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView editButton,deleteButton;
    public CheckBox selectCheckBox;
    public BubbleThumbRangeSeekbar rangeSeekBar;
    public View disabledOverlay;
    RelativeLayout controlsLayout;
    private TextView startTimeText, endTimeText ;
    private TextView audioNameText;
    /**
     * Set by the adapter on every bind. The delete handler calls it without a null check, so
     * setItemListener must run before the delete button can be tapped; the range handler skips a
     * null listener.
     */
    private ItemListener itemListener;
    Activity activity;

    public ItemViewHolder(View itemView, Activity context) {
        super(itemView);
        activity = context;

        editButton = itemView.findViewById(IdRes.editButton);
        deleteButton = itemView.findViewById(IdRes.deleteButton);
        selectCheckBox = itemView.findViewById(IdRes.selectCheckBox);
        rangeSeekBar = itemView.findViewById(IdRes.rangeSeekBar);
        controlsLayout = itemView.findViewById(IdRes.controlsLayout);
        disabledOverlay = itemView.findViewById(IdRes.disabledOverlay);
        startTimeText = itemView.findViewById(IdRes.startTimeText);
        endTimeText = itemView.findViewById(IdRes.endTimeText);
        audioNameText = itemView.findViewById(IdRes.audioNameText);


        rangeSeekBar.setCornerRadius(context.getResources().getDimension(DimenIds.cornerRadius));
        rangeSeekBar.setSteps(1);
        rangeSeekBar.setDataType(1);

        // Reports the row's current layout position, not the position it had when bound, so the
        // adapter removes the right item even after earlier removals.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent(context,"SELECT_AUDIO_AUDIO_DELETE", null);

                itemListener.onItemRemove(getLayoutPosition());
            }
        });

        rangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue, RectF leftThumbPos, RectF rightThumbPos) {
                // Range values are formatted as milliseconds. This only updates the labels; the
                // listener is told in finalValue.
                long leftDur = minValue.longValue();
                long rightDur = maxValue.longValue();
                String leftRangeText = formatTime(leftDur);
                String rightRangeText = formatTime(rightDur);
                startTimeText.setText(leftRangeText);
                endTimeText.setText(rightRangeText);
                EventLogger.logEvent(context,"AUDIO_TRIMMER_THUMB_RANGE_RIGHT", null);

            }

            @Override
            public void updateLeftRightThumbPos(RectF leftThumbPos, RectF rightThumbPos) {
                // Place the time labels beside the thumbs, moving them inward when they would leave the layout
                float leftStartPos = leftThumbPos.left - startTimeText.getWidth() ;
                float rightStartPos =(rightThumbPos.right);

                // The rightmost x at which the end label still fits inside the layout, minus half
                // a thumb width. With a 500 layout, an 80 label and a 20 thumb this is 410, so a
                // right thumb ending at 430 puts the label on its left, at thumb.left - 80.
                float leftEndPos =  controlsLayout.getWidth() -  endTimeText.getWidth() - (rightThumbPos.width()/2);
                float rightEndPos = controlsLayout.getWidth() ;

                float commonYPos = rangeSeekBar.getBottom() - startTimeText.getHeight() /2;
                // A start label that would cross the left edge moves to the right of the left
                // thumb instead.
                if(leftStartPos < 0) leftStartPos = leftThumbPos.right;

                if(rightStartPos > leftEndPos) rightStartPos = rightThumbPos.left - endTimeText.getWidth();

                startTimeText.setX(leftStartPos);
                startTimeText.setY(commonYPos);
                endTimeText.setX(rightStartPos);
                EventLogger.logEvent(context,"SELECT_AUDIO_UPDATE_LEFT_RIGHT_THUMB_POS", null);
            }

        });


        // Fires when a drag ends; at that point the adapter stores the new start and end on the
        // AudioInfo.
        rangeSeekBar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {

                EventLogger.logEvent(context,"SELECT_AUDIO_THUMB_RANGE_SEEKBAR", null);

                long newLeftVal = minValue.longValue();
                long newRightVal = maxValue.longValue();
                if(itemListener!=null){
                    itemListener.onRangeChanged(newLeftVal,newRightVal );
                }

            }
        });

        // Returning true consumes every touch, so the controls beneath the overlay get no input
        // while it is visible.
        disabledOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

    }

    public View getEditButton() {
        return editButton ;
    }

    public View getSelectCheckBox() {
        return selectCheckBox ;
    }

    /**
     * Splits milliseconds into hours, minutes, seconds and milliseconds, so 3723045 gives
     * 01:02:03.45. Hours do not wrap at 24. The last field is padded to only two digits, so 450 ms
     * prints as .450.
     */
    public String formatTime(long time) {
        return String.format("%02d:%02d:%02d.%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) %
                        TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(time) %
                        TimeUnit.MINUTES.toSeconds(1),
                TimeUnit.MILLISECONDS.toMillis(time) %
                        TimeUnit.SECONDS.toMillis(1));
    }

    public void bind(ItemViewHolder holder, float itemduration, long maxDuration,
                     AudioInfo audioInfo) {

        // Cleared first because the setChecked calls below would otherwise fire the listener left
        // over from the previous bind; the adapter installs a new one after this returns.
        holder.selectCheckBox.setOnCheckedChangeListener(null);

        // Video rows can be toggled but not deleted. Their delete button is INVISIBLE, so it keeps
        // its space, and the overlay follows the enable flag, where only 1 counts as enabled.
        // Other rows can be deleted and never show the overlay.
        if(audioInfo.isVideo()){
            selectCheckBox.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            if( audioInfo.isEnable() == 1){
                holder.selectCheckBox.setChecked(true);
                holder.disabledOverlay.setVisibility(View.GONE);
            } else {
                holder.selectCheckBox.setChecked(false);
                holder.disabledOverlay.setVisibility(View.VISIBLE);
            }
        } else {
            holder.disabledOverlay.setVisibility(View.GONE);
            selectCheckBox.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        // The end label starts at the maximum duration rather than the item's end time, until
        // valueChanged writes the thumb values.
        holder.rangeSeekBar.setMaxValue(maxDuration);
        holder.startTimeText.setText(formatTime(audioInfo.getStartTime()));
        holder.endTimeText.setText(formatTime(maxDuration));

        holder.audioNameText.setText(audioInfo.getAudioName());

        // The crop length as a float: a crop from 2000 to 7000 gives 5000, which is passed to the
        // seekbar as its fixed gap.
        float fixed_duration = audioInfo.getCropEndTime() - audioInfo.getCropStartTime();

        holder.rangeSeekBar.setMinStartValue(audioInfo.getStartTime());
        holder.rangeSeekBar.setMaxStartValue(audioInfo.getEndTime());
        holder.rangeSeekBar.setFixGap(fixed_duration);

        holder.rangeSeekBar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        holder.rangeSeekBar.apply();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Implemented by the adapter. onItemRemove receives the layout position, and onRangeChanged
     * receives the final left and right thumb values as longs.
     */
    public interface ItemListener {
        void onItemRemove(int pos);

        void onRangeChanged(long startDur, long endDur);
    }
}
