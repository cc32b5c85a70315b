/*
 * Setters only store settings; apply() turns the requested start values into the selection held in
 * selectedMin and selectedMax. On a touch, thumbAt picks the thumb under the finger at
 * ACTION_DOWN. Each move and the release then convert x to a value with xToValue and pass it to
 * moveThumb, which enforces the gap rules. Every selection change and size change goes through
 * notifyChange to the change listener, with both thumb rectangles; the final-value listener hears
 * only on release. onDraw reads the same two fields.
 */
package com.fennotro.audioeditor.rangeBar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.fennotro.audioeditor.rangeBar.interfaces.OnRangeSeekbarChangeListener;
import com.fennotro.audioeditor.rangeBar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Two-thumb range bar. Values run from 0 to the max value and map linearly onto the bar, which
 * spans the view's width less getBarPadding() on each side; a thumb's centre sits at its value.
 * The pressed thumb is drawn enlarged (the bubble). Setters take effect on apply().
 * Rules: the thumbs stay at least the min gap apart; with a fixed gap, dragging either thumb
 * slides both, keeping the gap (at most the whole range) and staying inside the bar.
 */
public class BubbleThumbRangeSeekbar extends View {

    /** setDataType: the Number type of the selected values. */
    private static final int DATA_TYPE_DOUBLE = 0, DATA_TYPE_LONG = 1, DATA_TYPE_INTEGER = 2, DATA_TYPE_FLOAT = 3;

    /**
     * Values of pressedThumb: which thumb the current gesture drags.
     */
    private static final int NO_THUMB = 0, MIN_THUMB = 1, MAX_THUMB = 2;
    /**
     * Scales the pressed thumb's radius. The same size serves as bar padding and touch reach, so
     * the enlarged thumb still fits at the bar's ends.
     */
    private static final float BUBBLE_SCALE = 1.3f;

    /**
     * No setter changes minValue, so the range starts at 0.
     */
    private double minValue = 0, maxValue = 100;
    /**
     * Requested positions only; apply() checks them before they become the selection.
     */
    private double minStartValue = 0, maxStartValue = 100;
    /**
     * The selection, kept as doubles whatever the data type; asType converts only on the way out.
     */
    private double selectedMin = 0, selectedMax = 100;
    /**
     * Zero turns each feature off: no minimum gap, free thumbs, no snapping.
     */
    private double minGap = 0, fixGap = 0, step = 0;
    private int dataType = DATA_TYPE_DOUBLE;
    private float barHeight, cornerRadius, thumbRadius;
    private int pressedThumb = NO_THUMB;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final RectF leftThumb = new RectF();
    private final RectF rightThumb = new RectF();
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public BubbleThumbRangeSeekbar(Context context) {
        this(context, null);
    }

    public BubbleThumbRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleThumbRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the bar is 8 px thick, a thumb's radius is 24 px and getBarPadding() is
        // 31.2 px.
        barHeight = 4 * density;
        thumbRadius = 12 * density;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
    }

    public void setBarSize(float size) {
        barHeight = size;
    }

    public void setSteps(float steps) {
        setStepSize(steps);
    }

    public void setStepSize(float stepSize) {
        step = stepSize;
    }

    public void setDataType(int type) {
        dataType = type;
    }

    public void setMaxValue(double max) {
        maxValue = max;
    }

    public void setRangeMaxValue(double max) {
        setMaxValue(max);
    }

    public void setMinGap(double gap) {
        minGap = gap;
    }

    public void setFixGap(double gap) {
        fixGap = gap;
    }

    public void setMinStartValue(double value) {
        minStartValue = value;
    }

    public void setMaxStartValue(double value) {
        maxStartValue = value;
    }

    /**
     * Takes the start values, kept inside the bar. When they are closer than the min gap, the
     * value that changed since the last apply gives way (the max when neither did).
     */
    public void apply() {
        double lo = clamp(minStartValue, minValue, maxValue);
        // hi is clamped from lo, not from minValue, so hi is at least lo.
        double hi = clamp(maxStartValue, lo, maxValue);
        if (hi - lo < minGap) {
            // Example, with a min gap of 10 and a range of 0 to 100. If the selection was 0 to 100
            // and only the min start moved to 95, lo becomes 90. If the starts 50 and 55 both
            // moved, the else branch gives hi 60 and lo 50.
            if (lo != selectedMin && hi == selectedMax) {
                lo = Math.max(minValue, hi - minGap);
            } else {
                hi = Math.min(maxValue, lo + minGap);
                // Pulls lo back when hi was capped at the top: lo 95 gives hi 100 and lo 90.
                lo = Math.max(minValue, Math.min(lo, hi - minGap));
            }
        }
        selectedMin = lo;
        selectedMax = hi;
        // Before the first layout the thumb rectangles mean nothing; onSizeChanged sends the first
        // notification once the view has a size.
        if (getWidth() > 0) {
            notifyChange();
        }
        invalidate();
    }

    public Number getSelectedMinValue() {
        return asType(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return asType(selectedMax);
    }

    public float getBarPadding() {
        return thumbRadius * BUBBLE_SCALE;
    }

    public RectF getLeftThumbRect() {
        thumbRect(leftThumb, selectedMin);
        return leftThumb;
    }

    private Number asType(double value) {
        switch (dataType) {
            case DATA_TYPE_LONG:
                // Math.round rounds halves up: 2.5 gives 3.
                return Math.round(value);
            case DATA_TYPE_INTEGER:
                return (int) Math.round(value);
            case DATA_TYPE_FLOAT:
                return (float) value;
            default:
                return value;
        }
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    private float valueToX(double value) {
        double range = maxValue - minValue;
        float width = getWidth() - 2 * getBarPadding();
        // Example: in a view 1000 px wide with padding 31.2, the value 25 of 0 to 100 gives 31.2 +
        // 0.25 × 937.6 = 265.6. An empty range puts every value at the bar's left end.
        return getBarPadding() + (range <= 0 ? 0 : (float) ((value - minValue) / range * width));
    }

    private double xToValue(float x) {
        float width = getWidth() - 2 * getBarPadding();
        // Not clamped: an x inside the padding gives a value outside the range, which moveThumb
        // then clamps.
        double value = minValue + (width <= 0 ? 0 : (x - getBarPadding()) / width * (maxValue - minValue));
        if (step > 0) {
            // Snaps to the nearest step counted from minValue: a step of 5 turns 37.4 into 35.
            value = minValue + Math.round((value - minValue) / step) * step;
        }
        return value;
    }

    private void thumbRect(RectF rect, double value) {
        float cx = valueToX(value);
        float cy = getHeight() / 2f;
        // Uses the unenlarged radius and centres the thumb vertically in the view.
        rect.set(cx - thumbRadius, cy - thumbRadius, cx + thumbRadius, cy + thumbRadius);
    }

    /**
     * Moves one thumb to value under the gap rules.
     */
    private void moveThumb(int thumb, double value) {
        double lo = selectedMin, hi = selectedMax;
        if (fixGap > 0) {
            // The fixed gap never exceeds the range. With a range of 0 to 100 and a gap of 20,
            // dragging the min thumb to 90 gives a selection of 80 to 100.
            double gap = Math.min(fixGap, maxValue - minValue);
            if (thumb == MIN_THUMB) {
                lo = clamp(value, minValue, maxValue - gap);
                hi = lo + gap;
            } else {
                hi = clamp(value, minValue + gap, maxValue);
                lo = hi - gap;
            }
        } else if (thumb == MIN_THUMB) {
            // When hi - minGap lies below minValue, the outer max returns minValue.
            lo = Math.max(minValue, Math.min(value, hi - minGap));
        } else {
            hi = Math.min(maxValue, Math.max(value, lo + minGap));
        }
        selectedMin = lo;
        selectedMax = hi;
        notifyChange();
        invalidate();
    }

    private void notifyChange() {
        if (changeListener != null) {
            // The same two RectF objects are overwritten on every call, so a listener that keeps
            // them sees them change.
            RectF left = getLeftThumbRect(), right = rightThumb;
            thumbRect(right, selectedMax);
            changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue(), left, right);
            changeListener.updateLeftRightThumbPos(left, right);
        }
    }

    /**
     * The thumb under x, or the nearer one when both are; NO_THUMB when x is off both.
     */
    private int thumbAt(float x) {
        // The touch reach equals getBarPadding(), the enlarged radius.
        float reach = thumbRadius * BUBBLE_SCALE;
        float left = valueToX(selectedMin), right = valueToX(selectedMax);
        boolean onLeft = Math.abs(x - left) <= reach, onRight = Math.abs(x - right) <= reach;
        if (onLeft && onRight) {
            // When both reaches cover x, a touch outside the pair takes the thumb on that side. A
            // touch between them takes the nearer thumb, and the min thumb wins a tie. With thumbs
            // at 100 and 140, x 115 picks the min thumb.
            if (x < left) return MIN_THUMB;
            if (x > right) return MAX_THUMB;
            return x - left <= right - x ? MIN_THUMB : MAX_THUMB;
        }
        return onLeft ? MIN_THUMB : onRight ? MAX_THUMB : NO_THUMB;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = thumbAt(event.getX());
                if (pressedThumb == NO_THUMB) {
                    // Returning false on ACTION_DOWN leaves the gesture to other views; this view
                    // gets none of its later events.
                    return false;
                }
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NO_THUMB) {
                    moveThumb(pressedThumb, xToValue(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NO_THUMB) {
                    // A cancel leaves the thumb where the last move put it; only ACTION_UP moves
                    // it to the final x.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveThumb(pressedThumb, xToValue(event.getX()));
                    }
                    pressedThumb = NO_THUMB;
                    setPressed(false);
                    invalidate();
                    if (finalValueListener != null) {
                        finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the enlarged thumb or the bar, whichever is bigger, plus the vertical
        // padding.
        int wanted = (int) Math.ceil(Math.max(2 * getBarPadding(), barHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Thumb positions depend on the width, so the listener hears again after each resize.
        notifyChange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        bar.set(getBarPadding(), cy - barHeight / 2, getWidth() - getBarPadding(), cy + barHeight / 2);
        paint.setColor(Color.parseColor("#BDBDBD"));
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
        // Reuses the track's rect, keeping its top and bottom, to draw the selected part over it.
        bar.left = valueToX(selectedMin);
        bar.right = valueToX(selectedMax);
        paint.setColor(Color.parseColor("#FF8F00"));
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
        drawThumb(canvas, selectedMin, pressedThumb == MIN_THUMB);
        // Drawn after the min thumb, so the max thumb lies on top when the two overlap.
        drawThumb(canvas, selectedMax, pressedThumb == MAX_THUMB);
    }

    private void drawThumb(Canvas canvas, double value, boolean pressed) {
        paint.setColor(pressed ? Color.parseColor("#E65100") : Color.parseColor("#1F2A44"));
        canvas.drawCircle(valueToX(value), getHeight() / 2f, pressed ? thumbRadius * BUBBLE_SCALE : thumbRadius, paint);
    }
}
