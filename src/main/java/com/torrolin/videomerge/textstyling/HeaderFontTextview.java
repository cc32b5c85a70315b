/*
 * Text view that, when inflated from layout attributes, loads the medium Roboto font file from the
 * app's assets, applies it, and shows its text in all caps.
 */
package com.torrolin.videomerge.textstyling;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class HeaderFontTextview extends TextView {

    Typeface typeface ;

    public HeaderFontTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        typeface = Typeface.createFromAsset(getResources().getAssets(), "ROBOTO-MEDIUM_0.TTF");
        setTypeface(typeface);
        setAllCaps(true);
    }
}
