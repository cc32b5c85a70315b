package com.torrolin.videomerge;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import animation.Rotate3dAnimation;

/**
 * Second half of the offer card flip. When the front card has turned edge-on, it is hidden, the
 * back card is shown and turned in from -90 degrees; then the cards have swapped roles and the
 * next flip follows. A reset (animationRunning false) stops the chain.
 */
public class FlipAnimationListener implements Animation.AnimationListener {
    private static final long PAUSE_MS = 3000;

    private final MainActivity activity;
    private final View front;
    private final FrameLayout back;
    private final float centerX;
    private final float centerY;
    private final Runnable swap = this::swapCards;
    private Runnable nextFlip;

    public FlipAnimationListener(MainActivity activity, View front, FrameLayout back, float centerX, float centerY) {
        this.activity = activity;
        this.front = front;
        this.back = back;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!activity.animationRunning) return;
        front.post(swap);
    }

    private void swapCards() {
        if (!activity.animationRunning) return;
        front.clearAnimation();
        front.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);

        Rotate3dAnimation turnIn = new Rotate3dAnimation(-90, 0, centerX, centerY);
        turnIn.setDuration(1500);
        turnIn.setInterpolator(new AccelerateDecelerateInterpolator());
        turnIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (!activity.animationRunning) return;
                activity.primaryVisible = !activity.primaryVisible;
                nextFlip = () -> {
                    if (activity.animationRunning) activity.flipCard(centerX, centerY);
                };
                back.postDelayed(nextFlip, PAUSE_MS);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        back.startAnimation(turnIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /** Drops this flip's pending card swap and next flip; the reset calls it. */
    void cancel() {
        front.removeCallbacks(swap);
        back.removeCallbacks(nextFlip);
    }
}
