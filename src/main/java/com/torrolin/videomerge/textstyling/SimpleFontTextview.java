/*
 * Text view that, when inflated from layout attributes, loads the regular Roboto font file from
 * the app's assets and applies it as its typeface.
 */
package com.torrolin.videomerge.textstyling;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class SimpleFontTextview  extends TextView {

    Typeface typeface ;

    public SimpleFontTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        typeface = Typeface.createFromAsset(getResources().getAssets(), "ROBOTO-REGULAR_0.TTF");
        setTypeface(typeface);
    }
}
