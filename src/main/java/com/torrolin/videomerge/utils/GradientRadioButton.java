/*
 * Radio button whose text color follows its checked state: white when checked and the pink text
 * color otherwise. The color is reapplied on each layout pass and on each setChecked call.
 */
package com.torrolin.videomerge.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.torrolin.videomerge.R;

public class GradientRadioButton extends AppCompatRadioButton {

    public GradientRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private void updateTextColor(boolean checked) {
        if (checked) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            setTextColor(ContextCompat.getColor(getContext(), R.color.pink_text_color));
        }
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplying here gives a checked state set before the first layout its matching color.
        updateTextColor(isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateTextColor(checked);
    }
}
