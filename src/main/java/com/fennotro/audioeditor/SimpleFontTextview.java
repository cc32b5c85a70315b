/*
 * A text view that sets a font loaded from the app's assets and a shadow of radius 1, offset by 1
 * in x and y, in the shared shadow color. Both are set after the superclass constructor, so they
 * replace any typeface or shadow given in XML.
 */
package com.fennotro.audioeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class SimpleFontTextview extends AppCompatTextView {
    Typeface typeface;

    public SimpleFontTextview(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);

        // createFromAsset throws if the asset file is missing, and each new view creates its own
        // Typeface.
        typeface = Typeface.createFromAsset(getResources().getAssets(),"ROBOTO-REGULAR_0.TTF");
        this.setTypeface(typeface);
        this.setShadowLayer(1.0f, 1.0f, 1.0f, getResources().getColor(ColorIds.shadowColor));

    }
}
