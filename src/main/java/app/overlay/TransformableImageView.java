/*
 * An image view, filled by Glide from a URL, that the user can move, pinch-scale, rotate and
 * corner-resize, with each change reported to a weakly held BoundsChangeListener. Gestures act
 * only after setMode(4) on the view whose id is 2, and that is also the only case in which onDraw
 * paints a white frame, four corner handles and a rotate icon. onTouch picks a touch mode at
 * ACTION_DOWN or ACTION_POINTER_DOWN and records the starting box, rotation and touch points. Each
 * ACTION_MOVE then recomputes the frame from those starting values through transformBounds,
 * dragResize or the rotate branch, and a finger lifting clears the mode. Frame changes go through
 * layout() and rotation through setRotation(), and clampToParent can keep the box inside a parent
 * size given by setParentSize.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.torrolin.videomerge.ImageUtil;
import com.torrolin.videomerge.R;

import java.lang.ref.WeakReference;

/**
 * When attached by the constructor or by setGesturesEnabled, it listens to its own touches, so the
 * view passed to onTouch is this view.
 */
class TransformableImageView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Held weakly so this view does not keep the context or the listener alive; every use checks
     * get() for null first.
     */
    WeakReference<Context> contextRef;
    WeakReference<BoundsChangeListener> listenerRef;

    /**
     * Centre and size of the last laid-out frame in parent coordinates, written by onLayout;
     * onDraw sizes the frame and the handles from viewWidth and viewHeight.
     */
    private float centerX;
    private float centerY;
    private float viewWidth = 0;
    private float viewHeight = 0;
    private float rotation = 0;
    private float viewLeft = 0;
    private float viewTop = 0;

    private int touchMode = 0; // 0 none, 1 drag, 2 pinch, 3 resize, 4 rotate
    private final PointF lastTouch = new PointF();
    private final PointF startTouch = new PointF();
    /**
     * Layout box captured when a gesture starts; drag and pinch moves are computed from it, not
     * from the previous move, so each delta is the total since the gesture began.
     */
    private RectF startBounds;
    private float startRotation;
    private float startDistance = 1f;
    /**
     * Shared by two modes: in rotate mode it is the touch's angle around the view centre in screen
     * coordinates, and in pinch mode it is the angle of the line between the two fingers.
     */
    private float startAngle = 0f;
    private float currentAngle = 0f;
    /**
     * Holds x0, x1, y0, y1 of the two fingers at ACTION_POINTER_DOWN, with both x values first; it
     * is cleared when a drag starts and when a finger lifts.
     */
    private float[] pointerCoords = null;
    private boolean gesturesEnabled = false;

    /**
     * Zero until setParentSize is called; while either value is zero or less, clampToParent leaves
     * bounds untouched.
     */
    private int parentWidth = 0;
    private int parentHeight = 0;
    /**
     * Only the value 4, together with viewId 2, turns on the editing frame in onDraw and gesture
     * handling in onTouch.
     */
    private int mode = 0;

    /**
     * In resize mode, anchorPoint is the corner opposite the grabbed handle, in parent
     * coordinates, and stays fixed; dragOrigin is the raw screen point where the drag began.
     */
    private PointF anchorPoint = new PointF();
    private PointF dragOrigin = new PointF();

    private ResizeHandle activeHandle = ResizeHandle.NONE;
    /**
     * Size when the resize began; dragResize scales both values by the same factor, so the aspect
     * ratio is kept.
     */
    private float initialWidth, initialHeight;

    int viewId;

    private int iconInset;
    /**
     * Touch radius in pixels around each corner for grabbing a resize handle, converted from 24dp
     * in the constructor.
     */
    private int cornerRadius;

    private boolean rotating = false;

    /**
     * The listener may be null, since every callback checks the weak reference first. Touch
     * handling is attached only when enableGestures is true, and it can be switched later with
     * setGesturesEnabled.
     */
    public TransformableImageView(Context context,
                                BoundsChangeListener listener,
                                int viewId,
                                String imageUrl,
                                boolean enableGestures) {
        super(context);

        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);

        this.viewId = viewId;

        setClipToOutline(false);
        // Posted rather than called directly because the view has no parent yet inside its
        // constructor; the queued run happens once it is attached, so the icon and handles drawn
        // outside the view's bounds are not cut off by the parent.
        post(this::disableParentClipping);

        iconInset = (int) ImageUtil.dpToPx(context, 12);
        cornerRadius = (int) ImageUtil.dpToPx(context, 24);

        Glide.with(context)
                .load(imageUrl)
                .into(this);

        if (enableGestures) {
            this.setOnTouchListener(this);
        }
    }

    /**
     * Converts one pointer from the view's local coordinates to its parent's: it rotates about the
     * pivot by the view's rotation, then shifts by left and top. Example with no rotation, left
     * 100 and top 50: a touch at (10, 20) maps to (110, 70).
     */
    private float[] mapPointerToView(View view, MotionEvent event, int pointerIndex) {
        Matrix matrix = new Matrix();
        matrix.postRotate(getRotation(), view.getPivotX(), view.getPivotY());
        matrix.postTranslate(getLeft(), getTop());
        float[] coords = new float[]{event.getX(pointerIndex), event.getY(pointerIndex)};
        matrix.mapPoints(coords);
        return coords;
    }

    private void disableParentClipping() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) getParent();
            parentGroup.setClipChildren(false);
            parentGroup.setClipToPadding(false);
        }
    }

    /**
     * The two-finger helpers read pointers 0 and 1, so the event must carry at least two pointers.
     * They work in parent coordinates so the measured midpoint, distance and angle do not shift as
     * the view moves and turns under the fingers.
     */
    private void computeMidpoint(View view, PointF midPoint, MotionEvent event) {
        float[] p0 = mapPointerToView(view, event, 0);
        float[] p1 = mapPointerToView(view, event, 1);
        midPoint.set((p0[0] + p1[0]) / 2f, (p0[1] + p1[1]) / 2f);
    }

    private float pointerDistance(View view, MotionEvent event) {
        float[] p0 = mapPointerToView(view, event, 0);
        float[] p1 = mapPointerToView(view, event, 1);
        float dx = p0[0] - p1[0];
        float dy = p0[1] - p1[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float angleBetweenPointers(View view, MotionEvent event) {
        float[] p0 = mapPointerToView(view, event, 0);
        float[] p1 = mapPointerToView(view, event, 1);
        return (float) Math.toDegrees(Math.atan2(p0[1] - p1[1], p0[0] - p1[0]));
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up by 360; -30
     * becomes 330 and 725 becomes 5.
     */
    private float normalizeAngle(float angle) {
        angle = angle % 360;
        if (angle < 0) angle += 360;
        return angle;
    }

    /**
     * Moves startBounds by the delta, then scales each edge away from the pivot, or from the
     * shifted box's centre when pivot is null. It then clamps, lays out, sets rotation and reports
     * the clamped box. Example: left 0, right 100, pivot x 50 and scaleX 2 give left 50 - 50*2 =
     * -50 and right 50 + 50*2 = 150.
     */
    private void transformBounds(float deltaX, float deltaY, float scaleX, float scaleY, float rotationDelta, PointF pivot) {
        RectF bounds = new RectF(
                startBounds.left + deltaX,
                startBounds.top + deltaY,
                startBounds.right + deltaX,
                startBounds.bottom + deltaY);

        float width = bounds.width();
        float height = bounds.height();
        float pivotX = pivot != null ? pivot.x : bounds.centerX();
        float pivotY = pivot != null ? pivot.y : bounds.centerY();

        float newLeft = pivotX - (pivotX - bounds.left) * scaleX;
        float newTop = pivotY - (pivotY - bounds.top) * scaleY;
        float newRight = pivotX + (bounds.right - pivotX) * scaleX;
        float newBottom = pivotY + (bounds.bottom - pivotY) * scaleY;

        RectF newBounds = new RectF(newLeft, newTop, newRight, newBottom);
        RectF clampedBounds = clampToParent(newBounds);

        // Casts truncate toward zero, and the reported width is truncated separately from the
        // float width, so it can differ by one from right minus left as laid out.
        layout((int) clampedBounds.left, (int) clampedBounds.top, (int) clampedBounds.right, (int) clampedBounds.bottom);
        // Rotation is set from the gesture start, so in drag mode, where rotationDelta is 0, each
        // move resets it to startRotation.
        rotation = startRotation + rotationDelta;
        setRotation(rotation);

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onBoundsChanged(
                    viewId,
                    (int) clampedBounds.left,
                    (int) clampedBounds.top,
                    (int) clampedBounds.width(),
                    (int) clampedBounds.height(),
                    rotation
            );
        }
    }

    public int getViewId() { return viewId; }

    /**
     * Parent size used by clampToParent; no clamping happens until both values are positive.
     */
    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
        Log.d("ChildView", "Parent dimensions set: " + width + "x" + height + " for view " + viewId);
    }

    /**
     * Returns the box unchanged for viewId 2 or before a parent size is known; otherwise it slides
     * the box, keeping its size, so it lies within the parent. With parent width 1000, width 200
     * and left 900, left becomes min(900, 800) = 800. The max with 0 is applied last, so a box
     * wider than the parent is pinned at left 0 and overhangs on the right.
     */
    private RectF clampToParent(RectF bounds) {
        if (viewId == 2) return bounds;
        if (parentWidth <= 0 || parentHeight <= 0) return bounds;

        float width = bounds.width();
        float height = bounds.height();
        float left = Math.max(0, Math.min(bounds.left, parentWidth - width));
        float top = Math.max(0, Math.min(bounds.top, parentHeight - height));
        return new RectF(left, top, left + width, top + height);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Redraws so that the frame and the handles appear or disappear at once.
        invalidate();
    }

    public void setGesturesEnabled(boolean enable) {
        this.gesturesEnabled = enable;
        // Passing null detaches the listener, so no touch reaches onTouch while gestures are
        // disabled.
        this.setOnTouchListener(enable ? this : null);
        Log.d("ChildView", "Gesture handling " + (enable ? "enabled" : "disabled") + " for view " + viewId);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The editing frame is drawn over the image that super.onDraw painted.
        if (mode == 4 && viewId == 2) {
            setClipToOutline(false);

            final int SIZE = 1;

            int borderSize = (int) ImageUtil.dpToPx(getContext(), SIZE);
            int width = (int) viewWidth;
            int height = (int) viewHeight;

            // Rectangular frame (middle) with border
            Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(borderSize);
            framePaint.setColor(Color.WHITE);

            float frameCenterThickness = borderSize;

            // The stroke is centred on the path, so insetting by half its width keeps the whole
            // stroke inside the view.
            float frameLeft = frameCenterThickness / 2;

            float frameTop = frameCenterThickness / 2;
            float frameBottom = height - (frameCenterThickness / 2);

            RectF centerRect = new RectF(
                    frameLeft,
                    frameTop,
                    width - (frameCenterThickness / 2),
                    frameBottom
            );

            canvas.drawRect(centerRect, framePaint);

            float cornerSize = ImageUtil.dpToPx(getContext(), 5);

            Drawable handleIcon = ContextCompat.getDrawable(getContext(), R.drawable.baseline_circle_24);  // circular corner icon
            Drawable rotateIcon = ContextCompat.getDrawable(getContext(), R.drawable.baseline_rotate_right_24);  // rotation arrow icon

            if (rotateIcon != null) {
                int iconWidth = rotateIcon.getIntrinsicWidth();
                int iconHeight = rotateIcon.getIntrinsicHeight();

                // The icon's bounds run from -iconHeight to 0, which places it entirely above the
                // view's top edge, centred horizontally at its intrinsic size; it can show only
                // because parent clipping was turned off.
                int centerX = width / 2;

                // Place the icon just above the top border (outside the frame)
                rotateIcon.setBounds(
                        centerX - iconWidth / 2, // left
                        -iconHeight, // top
                        centerX + iconWidth / 2, // right
                        0 // bottom
                );

                rotateIcon.draw(canvas);
            }

            if (handleIcon != null) {
                // Each circle is cornerSize (5dp) wide and centred on a corner, so three quarters
                // of it lies outside the view.
                int corner = (int) (cornerSize / 2);
                handleIcon.setBounds(-corner, -corner, corner, corner);
                handleIcon.draw(canvas);
                handleIcon.setBounds(width - corner, -corner, width + corner, corner);
                handleIcon.draw(canvas);
                handleIcon.setBounds(-corner, height - corner, corner, height + corner);
                handleIcon.draw(canvas);
                handleIcon.setBounds(width - corner, height - corner, width + corner, height + corner);
                handleIcon.draw(canvas);
            }

        }

        Log.e("vk canvas size", canvas.getHeight() + " , " + canvas.getWidth());
    }

    // Records the laid-out frame; the stored rotation is the view's current one, which a layout
    // pass does not change.
    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = right - left;
        viewHeight = bottom - top;
        viewLeft = left;
        viewTop = top;
        centerX = (left + right) / 2f;
        centerY = (top + bottom) / 2f;
        rotation = getRotation();
    }

    /**
     * x and y are local, measured from the view's top-left. The corners are tested in a fixed
     * order and the first hit is returned, so on a view small enough for the circles to overlap,
     * top-left wins over top-right, and so on.
     */
    private ResizeHandle findHandle(float x, float y) {
        if (isWithinRadius(x, y, 0, 0)) return ResizeHandle.TOP_LEFT;
        if (isWithinRadius(x, y, getWidth(), 0)) return ResizeHandle.TOP_RIGHT;
        if (isWithinRadius(x, y, 0, getHeight())) return ResizeHandle.BOTTOM_LEFT;
        if (isWithinRadius(x, y, getWidth(), getHeight())) return ResizeHandle.BOTTOM_RIGHT;
        return ResizeHandle.NONE;
    }

    private enum ResizeHandle { NONE, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    private boolean isWithinRadius(float x, float y, float cx, float cy) {
        float dx = x - cx;
        float dy = y - cy;

        // Compares squared distances to avoid a square root; with a 48px radius, a touch 30px
        // right and 30px down from a corner gives 1800 <= 2304 and counts.
        return dx * dx + dy * dy <= cornerRadius * cornerRadius;
    }

    /**
     * The hit area is a horizontally centred rectangle, 30dp wide plus a 10dp margin on each side,
     * reaching from 10dp above the top edge to 40dp below it. At density 1 on a 300px-wide view
     * that is left 125, right 175, top -10 and bottom 40.
     */
    private boolean hitsRotateIcon(float x, float y) {
        int iconSize = (int) ImageUtil.dpToPx(getContext(), 30);
        int offset = (int) ImageUtil.dpToPx(getContext(), 10);

        int centerX = getWidth() / 2;

        RectF iconRect = new RectF(
                centerX - iconSize / 2 - offset, // left
                -offset, // top
                centerX + iconSize / 2 + offset, // right
                iconSize + offset // bottom
        );

        boolean isInside = iconRect.contains(x, y);
        Log.d("ChildView", "Rotation icon check - Touch: (" + x + ", " + y + ") | Bounds: " + iconRect + " | Inside: " + isInside);

        return isInside;
    }

    @Override public boolean onTouch(View view, MotionEvent event) {
        // Returning false outside edit mode lets the touch go on to other handlers.
        if (mode != 4 || viewId != 2) {
            return false;
        }

        float touchX = event.getX();
        float touchY = event.getY();

        // Masking strips the pointer index that is packed into the action for ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                Log.d("ChildView", "ACTION_DOWN - touchX: " + touchX + ", touchY: " + touchY + ", viewId: " + viewId + ", mode: " + mode);

                // The rotate icon is checked before the corners, so it wins where the two areas
                // overlap.
                if (hitsRotateIcon(touchX, touchY)) {
                    touchMode = 4;
                    startRotation = getRotation();
                    lastTouch.set(event.getRawX(), event.getRawY());

                    int[] locationOnScreen = new int[2];
                    if (getParent() instanceof View) ((View) getParent()).getLocationOnScreen(locationOnScreen);
                    // The centre is found in screen coordinates, from the parent's screen position
                    // plus the view's layout offset and half its size, to match the raw
                    // coordinates the angle is measured from.
                    float centerX = locationOnScreen[0] + getLeft() + getWidth() / 2f;
                    float centerY = locationOnScreen[1] + getTop() + getHeight() / 2f;
                    startAngle = (float) Math.toDegrees(Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX));

                    rotating = true;
                    Log.d("ChildView", "Rotation started - startAngle: " + startRotation + ", initialTouchAngle: " + startAngle + ", center: (" + centerX + "," + centerY + ")");

                    return true;
                } else {
                    // Touch coordinates reach this listener already mapped into the view's own
                    // unrotated frame.
                    ResizeHandle handle = findHandle(touchX, touchY);

                    if (handle != ResizeHandle.NONE) {
                        activeHandle = handle;
                        // Captures the box, the rotation and the size so that every move rescales
                        // from the same start instead of compounding.
                        startBounds = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        startRotation = view.getRotation();
                        initialWidth = getWidth();
                        initialHeight = getHeight();
                        touchMode = 3;

                        // The anchor is the corner opposite the dragged handle
                        switch (activeHandle) {
                            case BOTTOM_RIGHT:
                                anchorPoint.set(view.getLeft(), view.getTop());
                                break;
                            case BOTTOM_LEFT:
                                anchorPoint.set(view.getRight(), view.getTop());
                                break;
                            case TOP_LEFT:
                                anchorPoint.set(view.getRight(), view.getBottom());
                                break;
                            case TOP_RIGHT:
                                anchorPoint.set(view.getLeft(), view.getBottom());
                                break;
                        }

                        // Raw screen coordinates are used so the deltas do not change as the view
                        // moves under the finger.
                        dragOrigin.set(event.getRawX(), event.getRawY());
                        lastTouch.set(event.getRawX(), event.getRawY());
                        return true;
                    } else {
                        // No handle was hit, so this starts a drag from the current box.
                        startBounds = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        startRotation = view.getRotation();
                        lastTouch.set(event.getRawX(), event.getRawY());
                        touchMode = 1;
                        pointerCoords = null;
                    }
                }
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger re-captures the box and the rotation. Pinch mode starts only if
                // the fingers are more than 10px apart, which also keeps startDistance well above
                // zero for the later division; otherwise the current mode carries on.
                startBounds = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                startRotation = view.getRotation();
                startDistance = pointerDistance(view, event);
                if (startDistance > 10f) {
                    computeMidpoint(view, startTouch, event);
                    touchMode = 2;
                }
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                // Overwrites startAngle with the finger-line angle, from which pinch rotation is
                // measured.
                startAngle = angleBetweenPointers(view, event);
                return true;

            case MotionEvent.ACTION_MOVE:
                // The delta runs from the down point, which lastTouch keeps for the whole drag,
                // and is applied to startBounds. Moving from (200, 300) to (230, 310) shifts the
                // starting box 30 right and 10 down.
                if (touchMode == 1) {
                    transformBounds(event.getRawX() - lastTouch.x,
                            event.getRawY() - lastTouch.y, 1f, 1f, 0f, null);
                    return true;
                } else if (touchMode == 2) {
                    float dist = pointerDistance(view, event);
                    if (dist > 10f) {
                        // Fingers 100px apart at the start and 150px apart now give scale 1.5
                        // about the current midpoint, and the change in finger angle is added to
                        // the starting rotation. Moves with the fingers 10px apart or less are
                        // skipped.
                        float scale = dist / startDistance;
                        currentAngle = angleBetweenPointers(view, event);
                        float deltaRot = currentAngle - startAngle;
                        PointF pivot = new PointF();
                        computeMidpoint(view, pivot, event);
                        transformBounds(0f, 0f, scale, scale, deltaRot, pivot);
                    }
                    return true;
                } else if (touchMode == 3 && activeHandle != ResizeHandle.NONE) {
                    dragResize(event.getRawX(), event.getRawY());
                    return true;
                } else if (touchMode == 4 && rotating) {
                    int[] locationOnScreen = new int[2];
                    if (getParent() instanceof View) ((View) getParent()).getLocationOnScreen(locationOnScreen);
                    float centerX = locationOnScreen[0] + getLeft() + getWidth() / 2f;
                    float centerY = locationOnScreen[1] + getTop() + getHeight() / 2f;
                    float currentAngleDeg = (float) Math.toDegrees(Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX));
                    // atan2 jumps between 180 and -180 when the finger crosses the left side of
                    // the centre; for example, a start of 170 and a current angle of -170 give
                    // -340, which the loops below turn into +20.
                    float deltaAngle = currentAngleDeg - startAngle;

                    // Wrap the delta into the range -180..180
                    while (deltaAngle > 180) deltaAngle -= 360;
                    while (deltaAngle < -180) deltaAngle += 360;

                    float newRotation = startRotation + deltaAngle;
                    // normalizeAngle maps the sum into 0..360; for example, startRotation 350 plus
                    // 20 gives 10.
                    newRotation = normalizeAngle(newRotation);
                    setRotation(newRotation);
                    rotation = newRotation;
                    // Only the rotation changes here, so the reported box is the current layout
                    // box.
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onBoundsChanged(
                                viewId,
                                getLeft(),
                                getTop(),
                                getWidth(),
                                getHeight(),
                                rotation
                        );
                    }
                    return true;
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any finger ends the whole gesture; a finger left down after a pinch
                // moves nothing until a new ACTION_DOWN.
                touchMode = 0;
                activeHandle = ResizeHandle.NONE;
                pointerCoords = null;
                rotating = false;
                break;
        }
        return true;
    }

    /**
     * Turns the finger's travel since the drag began into a uniform scale about the anchor corner:
     * the travel along the handle's outward diagonal, averaged over x and y, divided by the
     * starting diagonal, plus one. Example: a 300x400 box (diagonal 500) dragged at the
     * bottom-right by dx 60 and dy 40 gives (60 + 40) / 2 = 50, scale 1.1 and size 330x440.
     */
    private void dragResize(float rawX, float rawY) {
        float dx = rawX - dragOrigin.x;
        float dy = rawY - dragOrigin.y;

        float distanceChange;

        switch (activeHandle) {
            case BOTTOM_RIGHT:
                distanceChange = (dx + dy) / 2f; // Expand on both X and Y
                break;
            case TOP_LEFT:
                distanceChange = (-dx - dy) / 2f; // Shrink on both X and Y
                break;
            case BOTTOM_LEFT:
                distanceChange = (-dx + dy) / 2f; // Shrink on X and expand on Y
                break;
            case TOP_RIGHT:
                distanceChange = (dx - dy) / 2f; // Expand on X and shrink on Y
                break;
            default:
                distanceChange = 0;
        }

        float previousDiagonal = (float) Math.sqrt(initialWidth * initialWidth + initialHeight * initialHeight);
        float scale = distanceChange / previousDiagonal;
        // The scale never drops below 0.2, so dragging inward past the anchor cannot flip the box
        // or collapse it to nothing.
        scale = Math.max(0.2f, 1f + scale);

        float newWidth = initialWidth * scale;
        float newHeight = initialHeight * scale;

        float minWidth = 10;
        // Width has a floor of 10px; the height follows the same scale to keep the aspect ratio,
        // so an initial width of 20 at scale 0.2 becomes scale 0.5.
        if (newWidth < minWidth) {
            scale = minWidth / initialWidth;
            newWidth = minWidth;
            newHeight = initialHeight * scale;
        }

        RectF newBounds = new RectF();

        // The box is built outward from the fixed anchor so that the opposite corner stays put.
        switch (activeHandle) {
            case BOTTOM_RIGHT:
                newBounds.left = anchorPoint.x;
                newBounds.top = anchorPoint.y;
                newBounds.right = newBounds.left + newWidth;
                newBounds.bottom = newBounds.top + newHeight;
                break;
            case BOTTOM_LEFT:
                newBounds.right = anchorPoint.x;
                newBounds.top = anchorPoint.y;
                newBounds.left = newBounds.right - newWidth;
                newBounds.bottom = newBounds.top + newHeight;
                break;
            case TOP_LEFT:
                newBounds.right = anchorPoint.x;
                newBounds.bottom = anchorPoint.y;
                newBounds.left = newBounds.right - newWidth;
                newBounds.top = newBounds.bottom - newHeight;
                break;
            case TOP_RIGHT:
                newBounds.left = anchorPoint.x;
                newBounds.bottom = anchorPoint.y;
                newBounds.right = newBounds.left + newWidth;
                newBounds.top = newBounds.bottom - newHeight;
                break;
        }

        newBounds = clampToParent(newBounds);
        layout((int) newBounds.left, (int) newBounds.top, (int) newBounds.right, (int) newBounds.bottom);

        // Reports the current rotation unchanged, since resizing does not turn the view.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onBoundsChanged(
                    viewId,
                    (int) newBounds.left,
                    (int) newBounds.top,
                    (int) newBounds.width(),
                    (int) newBounds.height(),
                    rotation
            );
        }
    }
}
