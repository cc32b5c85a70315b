// Stand-in for the app maker's tutorial library (not served by any registry). It does the library's
// work plainly: an overlay over the activity that dims the screen, highlights each step's target view
// (found through the screen's provider by the step's key) and shows the step's text with its buttons.
// Both call forms of the app are served: the merge screen's (TutorialTargetProvider,
// setEnterAnimation/setTextSize/...) and the audio trimmer's (TutorialViewProvider,
// setAnimation/setLargeTextSize/...).
package tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import callbacks.TutorialTargetProvider;
import guide.TutorialActionType;
import guide.TutorialStep;

public class TutorialBuilder {
    private final Activity activity;
    private final TutorialListener listener;
    private final TutorialTargetProvider targetProvider;
    private final TutorialViewProvider viewProvider;
    private Animation animation;
    private String fontName;
    private float textSize = 18f;
    private float smallTextSize = 14f;
    private int padding = 12;
    private int textColor = Color.BLACK;
    private int color = Color.WHITE;
    private float strokeWidth = 1f;
    private float alpha = 1f;
    private String textBackground;
    private String buttonBackground;
    private final List<TutorialStep> steps = new ArrayList<>();
    private int index;
    private Overlay overlay;

    private TutorialBuilder(Activity activity, TutorialListener listener, TutorialTargetProvider targetProvider, TutorialViewProvider viewProvider) {
        this.activity = activity;
        this.listener = listener;
        this.targetProvider = targetProvider;
        this.viewProvider = viewProvider;
    }

    public static TutorialBuilder create(Context context, TutorialListener listener, TutorialTargetProvider provider) {
        return new TutorialBuilder((Activity) context, listener, provider, null);
    }

    public static TutorialBuilder create(Activity activity, TutorialListener listener, TutorialViewProvider provider) {
        return new TutorialBuilder(activity, listener, null, provider);
    }

    public TutorialBuilder setEnterAnimation(Animation animation) {
        this.animation = animation;
        return this;
    }

    public TutorialBuilder setAnimation(Animation animation) {
        return setEnterAnimation(animation);
    }

    public TutorialBuilder setFontName(String fontName) {
        this.fontName = fontName;
        return this;
    }

    public TutorialBuilder setTextSize(int sp) {
        this.textSize = sp;
        return this;
    }

    public TutorialBuilder setLargeTextSize(int sp) {
        return setTextSize(sp);
    }

    public TutorialBuilder setSmallTextSize(int sp) {
        this.smallTextSize = sp;
        return this;
    }

    public TutorialBuilder setPadding(int dp) {
        this.padding = dp;
        return this;
    }

    public TutorialBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /** Colour of the highlight frame. */
    public TutorialBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public TutorialBuilder setStrokeWidth(float dp) {
        this.strokeWidth = dp;
        return this;
    }

    public TutorialBuilder setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Drawable resource name of the text box background. */
    public TutorialBuilder setLayoutBackground(String drawableName) {
        this.textBackground = drawableName;
        return this;
    }

    public TutorialBuilder setTextBackground(String drawableName) {
        return setLayoutBackground(drawableName);
    }

    public TutorialBuilder setButtonBackground(String drawableName) {
        this.buttonBackground = drawableName;
        return this;
    }

    public TutorialBuilder build() {
        return this;
    }

    /** The steps in order, then lastStep (may be null) as the closing step. */
    public void setSteps(List<? extends TutorialStep> list, TutorialStep lastStep) {
        steps.clear();
        if (list != null) steps.addAll(list);
        if (lastStep != null) steps.add(lastStep);
    }

    public boolean isShowing() {
        return overlay != null;
    }

    public void show() {
        if (steps.isEmpty() || activity.isFinishing()) return;
        if (overlay == null) {
            overlay = new Overlay(activity);
            ViewGroup root = activity.findViewById(android.R.id.content);
            root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showStep(0);
    }

    /** Closes the overlay; the listener hears that the walkthrough is over. */
    public void dismiss() {
        if (overlay == null) return;
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) parent.removeView(overlay);
        overlay = null;
        listener.onTutorialDone();
        listener.onTutorialDismiss();
    }

    /** Moves to the next step; after the last one the target counts as clicked and the overlay closes. */
    public void next() {
        if (overlay == null) return;
        if (index + 1 < steps.size()) {
            showStep(index + 1);
        } else {
            listener.onTargetClicked(null);
            dismiss();
        }
    }

    private View findTarget(String key) {
        if (targetProvider != null) return targetProvider.findTutorialTarget(key);
        return viewProvider.getTutorialView(key);
    }

    private void showStep(int i) {
        index = i;
        TutorialStep step = steps.get(i);
        View target = findTarget(step.getAction());
        if (target == null) {
            dismiss();
            listener.onTargetClicked(step);
            return;
        }
        overlay.bind(step, target);
        if (step instanceof tutorialstep.TutorialStep) {
            listener.onTutorialStepShown((tutorialstep.TutorialStep) step);
        }
    }

    private int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.getResources().getDisplayMetrics()));
    }

    private int drawable(String name) {
        return name == null ? 0 : activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    private Typeface typeface() {
        if (fontName == null) return null;
        try {
            return Typeface.createFromAsset(activity.getAssets(), fontName);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The dimmed layer with the highlight hole and the text box. */
    private class Overlay extends FrameLayout {
        private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF hole = new RectF();
        private final LinearLayout box;
        private final TextView text;
        private final Button skip;
        private final Button action;
        private TutorialStep step;
        private View target;

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            setAlpha(alpha);
            setClickable(true);
            dim.setColor(Color.argb(170, 0, 0, 0));
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(color);
            frame.setStrokeWidth(dp(strokeWidth));
            Typeface face = typeface();

            box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(dp(padding), dp(padding), dp(padding), dp(padding));
            int bg = drawable(textBackground);
            if (bg != 0) box.setBackgroundResource(bg);
            else box.setBackgroundColor(Color.WHITE);
            text = new TextView(context);
            text.setTextColor(textColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            if (face != null) text.setTypeface(face);
            box.addView(text);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            skip = button(context, "Skip", face);
            skip.setOnClickListener(v -> dismiss());
            action = button(context, "Next", face);
            action.setOnClickListener(v -> next());
            buttons.addView(skip);
            buttons.addView(action);
            box.addView(buttons);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = dp(16);
            addView(box, lp);
        }

        private Button button(Context context, String label, Typeface face) {
            Button b = new Button(context);
            b.setText(label);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
            if (face != null) b.setTypeface(face);
            int bg = drawable(buttonBackground);
            if (bg != 0) b.setBackgroundResource(bg);
            return b;
        }

        void bind(TutorialStep step, View target) {
            this.step = step;
            this.target = target;
            text.setText(step.getMessage());
            skip.setVisibility(step.isSkipEnabled() ? VISIBLE : GONE);
            TutorialActionType type = step.getType();
            boolean hasButton = type == TutorialActionType.NEXT || type == TutorialActionType.DONE;
            action.setVisibility(hasButton ? VISIBLE : GONE);
            action.setText(type == TutorialActionType.DONE ? "Done" : "Next");
            if (animation != null) box.startAnimation(animation);
            requestLayout();
            invalidate();
        }

        /** The target's bounds in this overlay's coordinates, widened by the step's offset. */
        private RectF targetRect() {
            int[] t = new int[2];
            int[] o = new int[2];
            target.getLocationInWindow(t);
            getLocationInWindow(o);
            float off = dp(step.getOffset());
            hole.set(t[0] - o[0] - off, t[1] - o[1] - off, t[0] - o[0] + target.getWidth() + off, t[1] - o[1] + target.getHeight() + off);
            return hole;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (target == null) return;
            RectF r = targetRect();
            // The text box goes below a target in the upper half, above one in the lower half.
            float y = r.centerY() < getHeight() / 2f ? r.bottom + dp(8) : r.top - dp(8) - box.getHeight();
            box.setY(Math.max(0, Math.min(y, getHeight() - box.getHeight())));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (target == null) return;
            RectF r = targetRect();
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (step.isRoundHighlight()) {
                path.addCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2f, Path.Direction.CW);
                canvas.drawPath(path, dim);
                canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2f, frame);
            } else {
                path.addRect(r, Path.Direction.CW);
                canvas.drawPath(path, dim);
                canvas.drawRect(r, frame);
            }
        }

        /** A tap on the target: CLICK steps click it, then the walkthrough moves on. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && target != null && targetRect().contains(event.getX(), event.getY())) {
                View clicked = target;
                if (step.getType() == TutorialActionType.CLICK) clicked.performClick();
                next();
            }
            return true;
        }
    }
}
