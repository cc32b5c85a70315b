/*
 * Binds one audio track row: a range seekbar whose two thumbs pick the track's start and end in
 * milliseconds, two time labels that follow the thumbs, and enable and delete controls. The
 * constructor finds the views and wires their listeners once, and setIcon runs on each bind to
 * load an AudioInfo into the seekbar and labels. While a thumb is dragged only the labels change.
 * The values from the end of a drag go to the OnValuesUpdateListener given through setListeners,
 * and so do delete clicks, with the row's layout position. Rows at positions 0 and 1 show an
 * enable checkbox in place of the delete icon.
 */
package com.fennotro.audioeditor;

import android.app.Activity;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotro.audioeditor.rangeBar.interfaces.OnRangeSeekbarChangeListener;
import com.fennotro.audioeditor.rangeBar.interfaces.OnRangeSeekbarFinalValueListener;
import com.fennotro.audioeditor.rangeBar.widgets.BubbleThumbRangeSeekbar;

import java.util.concurrent.TimeUnit;

public class AudioListViewHolder extends RecyclerView.ViewHolder {

    public ImageView edit_icon, delete_icon;
    public CheckBox enable_icon;
    public View enable_view;
    RelativeLayout custom_lay;

    private BubbleThumbRangeSeekbar bubbleThumbRangeSeekbar;
    private TextView left, right;

    private TextView text_audio;

    Activity mContext;

    /**
     * Stays null until setListeners is called. finalValue checks for null, but the delete click
     * calls it without a check, so setListeners must run before the row can be clicked.
     */
    private OnValuesUpdateListener updateListener;

    public void setListeners(OnValuesUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * onValueUpdate receives the thumb values as longs when a drag ends, and onDelete receives the
     * holder's layout position at the time of the click.
     */
    public interface OnValuesUpdateListener {

        void onValueUpdate(long imgStartX, long imgEndX);

        void onDelete(int position);
    }

    public AudioListViewHolder(View view, Activity context) {

        super(view);
        mContext = context;
        edit_icon = (ImageView) view.findViewById(R.id.edit_icon);
        delete_icon = (ImageView) view.findViewById(R.id.delete_icon);
        enable_icon = (CheckBox) view.findViewById(R.id.enable_icon);
        bubbleThumbRangeSeekbar = (BubbleThumbRangeSeekbar) view.findViewById(R.id.rangeSeekbar5);
        custom_lay = (RelativeLayout) view.findViewById(R.id.custom_lay);
        enable_view = view.findViewById(R.id.audio_layout);

        left = (TextView) view.findViewById(R.id.text_left);
        right = (TextView) view.findViewById(R.id.text_right);
        text_audio = (TextView) view.findViewById(R.id.text_audio);

        // getDimension returns the bar_height resource already converted to pixels.
        bubbleThumbRangeSeekbar.setBarHeight((mContext.getResources().getDimension(R.dimen.bar_height)));
        bubbleThumbRangeSeekbar.setBarColorMode(1);
        bubbleThumbRangeSeekbar.setBarHighlightColorMode(1);

        delete_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the row was bound, so it
                // matches the row's current place in the layout.
                updateListener.onDelete(getLayoutPosition());
            }
        });

        // valueChanged fires during the drag and only reformats the two labels. Stored values
        // change only in finalValue below.
        bubbleThumbRangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue, RectF leftThumbRect, RectF rightThumbRect) {
                long leftValue = minValue.longValue();
                long rightValue = maxValue.longValue();
                final String lVale = getTimeString(leftValue);
                final String rValue = getTimeString(rightValue);

                left.setText(lVale);
                right.setText(rValue);
            }

            @Override
            public void updateLeftRightThumbPos(RectF leftThumbRect, RectF rightThumbRect) {

                // By default the left label ends at the left thumb's left edge and the right label
                // starts at the right thumb's right edge, so both labels sit outside the selected
                // range.
                float left_TextMoveX = (leftThumbRect.left - left.getWidth());
                float right_TextMoveX = rightThumbRect.right;

                // This is the furthest x at which the right label can start before it runs past
                // custom_lay's right edge, less half a thumb width. For example, a 1000 px layout,
                // a 120 px label and a 40 px thumb give 1000 - 120 - 20 = 860.
                float lTextLastPosX = (custom_lay.getWidth() - right.getWidth()) - (rightThumbRect.width() / 2);
                float rTextLastPosX = custom_lay.getWidth();

                float leftInsideX = leftThumbRect.right;
                float rightInsideX = rightThumbRect.left - right.getWidth();

                // The operands are ints, so the halving truncates. For example, a bottom of 200
                // and a label height of 31 give 200 - 15 = 185. Only the left label's Y is set.
                float[] y = {(bubbleThumbRangeSeekbar.getBottom() - left.getHeight() / 2)};

                // A label that would leave the layout moves inside the range. For example, a left
                // thumb at x 30 with an 80 px label gives -50, so the label starts at the thumb's
                // right edge instead. The right label then ends at the right thumb's left edge.
                if (left_TextMoveX < 0)
                    left_TextMoveX = leftInsideX;
                if (right_TextMoveX > lTextLastPosX)
                    right_TextMoveX = rightInsideX;

                left.setX(left_TextMoveX);
                left.setY(y[0]);
                right.setX(right_TextMoveX);
            }
        });

        // Runs when the drag ends, and sends the final thumb values to the owner as longs.
        bubbleThumbRangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                long leftValue = minValue.longValue();
                long rightValue = maxValue.longValue();

                if (updateListener != null)
                    updateListener.onValueUpdate(leftValue, rightValue);
            }
        });

        // Returning true consumes every touch on this overlay. setIcon shows it only in rows 0 and
        // 1 when the track is disabled, so touches that land on it there go no further.
        enable_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void setIcon(final AudioListViewHolder listViewHolder, float audioDuration, long timeLineDuration, final AudioInfo audioInfo) {
        // The listener from the previous bind is cleared first, so the setChecked calls below do
        // not fire it. The adapter installs a new one afterwards.
        listViewHolder.enable_icon.setOnCheckedChangeListener(null);

        // In rows 0 and 1 the delete icon is INVISIBLE, so it still keeps its space. The overlay
        // is shown whenever isEnable is not 1.
        if (listViewHolder.getLayoutPosition() < 2) {
            enable_icon.setVisibility(View.VISIBLE);
            delete_icon.setVisibility(View.INVISIBLE);
            if (audioInfo.isEnable() == 1) {
                listViewHolder.enable_icon.setChecked(true);
                listViewHolder.enable_view.setVisibility(View.GONE);
            } else {
                listViewHolder.enable_icon.setChecked(false);
                listViewHolder.enable_view.setVisibility(View.VISIBLE);
            }
        } else {
            listViewHolder.enable_view.setVisibility(View.GONE);
            enable_icon.setVisibility(View.GONE);
            delete_icon.setVisibility(View.VISIBLE);
        }


        // The bar's upper bound is the full timeline length, and the right label starts at that
        // length, not at the track's end time, until a drag changes it.
        listViewHolder.bubbleThumbRangeSeekbar.setMaxValue(timeLineDuration);

        listViewHolder.left.setText(getTimeString(audioInfo.getStartTime()));
        listViewHolder.right.setText(getTimeString(timeLineDuration));

        listViewHolder.text_audio.setText(audioInfo.getAudioName());

        // The crop length goes to setDuration. For example, a crop from 2000 to 7000 gives 5000.
        float duration = audioInfo.getCropEndTime() - audioInfo.getCropStartTime();
        listViewHolder.bubbleThumbRangeSeekbar.setMinStartValue(audioInfo.getStartTime());
        listViewHolder.bubbleThumbRangeSeekbar.setMaxStartValue(audioInfo.getEndTime());
        listViewHolder.bubbleThumbRangeSeekbar.setDuration(duration);

        listViewHolder.bubbleThumbRangeSeekbar.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listViewHolder.bubbleThumbRangeSeekbar.apply();
    }

    /**
     * The result has the form HH:MM:SS followed by the milliseconds (0 to 999), padded to at least
     * two digits. Hours do not wrap. For example, 3725450 ms gives 1 h, 2 min, 5 s and 450 ms, so
     * "01:02:05.450".
     */
    public String getTimeString(long millis) {
        return String.format("%02d:%02d:%02d.%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1),
                TimeUnit.MILLISECONDS.toMillis(millis) % TimeUnit.SECONDS.toMillis(1));
    }

}
