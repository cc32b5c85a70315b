/*
 * Caps the measured height of a FrameLayout. The cap comes from an XML dimension, a fraction of
 * the screen height, or the smaller of the two. The constructor reads the attributes and then
 * clamps once, and onMeasure lowers the incoming height spec to the cap before measuring children.
 */
package com.fennotro.audioeditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class MaxHeightLayout extends FrameLayout {
    /**
     * A value of 0 means no dimension was given; the ratio defaults to 0.6 of the screen height.
     */
    private float maxHeightPx = 0.0f;
    private float maxHeightRatio = 0.60f;

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context,attrs);
        // Must run after readAttributes so that the clamp uses the XML values. The cap is fixed
        // here, so a later change in screen height does not move it.
        clampMaxHeight();

    }
    private int getScreenHeight(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }
    // The max height never exceeds the given ratio of the screen height
    private void clampMaxHeight(){
        // On a 2000 px screen with ratio 0.6 the limit is 1200. With no dimension the cap is 1200,
        // a 1500 dimension becomes 1200, and an 800 dimension stays 800.
        if(maxHeightPx <=0){
            maxHeightPx = maxHeightRatio * (getScreenHeight(getContext())) ;
        }
        else{
            maxHeightPx = Math.min(maxHeightPx, maxHeightRatio * (getScreenHeight(getContext())) );
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray array = context.obtainStyledAttributes(attrs , StyleableAttrs.MaxHeightLayout);
        final int indexCount = array.getIndexCount();
        // getIndexCount counts only the attributes actually set, so unset ones keep the field
        // defaults.
        for (int i = 0; i < indexCount; i++) {
            final int indexCode = array.getIndex(i);
            if (indexCode == StyleableAttrs.MaxHeightLayout_maxHeightRatio) {
                maxHeightRatio = array.getFloat(indexCode, 0.6f);
            }
            else if(indexCode ==  StyleableAttrs.MaxHeightLayout_maxHeightDimen){
                maxHeightPx = array.getDimension(indexCode, 0.0f);
            }
        }
        // The TypedArray must be recycled once its values are read.
        array.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The mode is kept and only the size is lowered, so an EXACTLY spec above the cap becomes
        // exactly the cap. An UNSPECIFIED spec becomes AT_MOST the cap.
        if (heightMode == MeasureSpec.EXACTLY) {
            // The cast truncates, so a cap of 1200.7 px measures as 1200.
            heightSize = (int) (heightSize <= maxHeightPx ? heightSize : maxHeightPx);
        }

        if (heightMode == MeasureSpec.AT_MOST){
            heightSize = (int) (heightSize <= maxHeightPx ? heightSize : maxHeightPx);
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = (int) maxHeightPx;
            heightMode = MeasureSpec.AT_MOST;
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
