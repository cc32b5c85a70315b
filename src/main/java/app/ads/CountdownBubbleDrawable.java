/*
 * Draws a white rounded-rectangle outline whose top edge is broken near the right corner, with the
 * given text set in that gap. setSize must be called before drawing, since it sets the text size
 * and the text's distance from the right edge. draw rebuilds the outline from the current bounds
 * on every call.
 */
package app.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import util.DensityUtil;

public class CountdownBubbleDrawable extends Drawable {
    private final Paint borderPaint;
    private final Paint textPaint;
    private final float cornerRadius = 5f;
    private final float strokeWidth = 1.5f;
    private int width = 0;
    private int height = 0;
    private final String text;
    private float offset;
    private Context context;

    public CountdownBubbleDrawable(Context context,String text) {
        this.context = context;
        this.text = text;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Text size is 5% of the width, capped at 32 dp. The offset keeps the uncapped 5%, so a
        // width of 1000 gives an offset of 50 px.
        float baseSize = width * 0.05f;
        float maxTextSize = DensityUtil.dpToPx(context, 32.0F);
        float adjustedTextSize = Math.min(baseSize, maxTextSize);
        textPaint.setTextSize(adjustedTextSize);
        offset = baseSize;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Inset by half the stroke so the 1.5 px line lies fully inside the bounds.
        float left = bounds.left + strokeWidth / 2;
        float top = bounds.top + strokeWidth / 2;
        float right = bounds.right - strokeWidth / 2;
        float bottom = bounds.bottom - strokeWidth / 2;

        float textWidth = textPaint.measureText(text);
        // The text ends offset px before the right edge, and a 5 px margin on each side of it is
        // cut from the top border.
        float textX = right - textWidth - offset;
        float textLeft = textX - 5;
        float textRight = textX + textWidth + 5;
        // ascent is negative, so the tops of the glyphs sit about 3 px above the border line and
        // the text straddles the top edge.
        float textY = top - 3 - textPaint.getFontMetrics().ascent;

        Path path = new Path();
        path.moveTo(left + cornerRadius, top);
        // The left stretch of the top edge is drawn only when the gap starts right of the top-left
        // corner; otherwise the path jumps straight to the gap's right end.
        if (textLeft > left + cornerRadius) {
            path.lineTo(textLeft, top);
        }
        // moveTo lifts the pen, so the gap stays unstroked.
        path.moveTo(textRight, top);
        path.lineTo(right - cornerRadius, top);
        // Arcs of 90 degrees trace the corners clockwise: top-right, bottom-right, bottom-left,
        // then top-left, ending where the path began.
        path.arcTo(new RectF(right - 2 * cornerRadius, top, right, top + 2 * cornerRadius), -90, 90);
        path.lineTo(right, bottom - cornerRadius);
        path.arcTo(new RectF(right - 2 * cornerRadius, bottom - 2 * cornerRadius, right, bottom), 0, 90);
        path.lineTo(left + cornerRadius, bottom);
        path.arcTo(new RectF(left, bottom - 2 * cornerRadius, left + 2 * cornerRadius, bottom), 90, 90);
        path.lineTo(left, top + cornerRadius);
        path.arcTo(new RectF(left, top, left + 2 * cornerRadius, top + 2 * cornerRadius), 180, 90);

        canvas.drawPath(path, borderPaint);
        canvas.drawText(text, textX, textY, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        borderPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the outline and the text cover any pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
