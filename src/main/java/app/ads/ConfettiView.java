/*
 * Draws a burst of flag-shaped confetti that flies out from a point near the top centre, falls
 * under gravity and fades, over a six-second run. startConfetti waits until the view has a size,
 * then restart fills the particle list and starts a ValueAnimator. Each animator tick moves every
 * particle by the real time since the previous tick and requests a redraw, and onDraw paints each
 * live particle as a rotated flag. The particle list, the paints and the reusable shapes are
 * shared by the animator callbacks and onDraw.
 */
package app.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ConfettiView extends View {
    /**
     * Live particles: updateParticles drops those that fade out or leave the screen, and the end
     * of the animation clears the rest.
     */
    private List<Particle> particles;
    private ValueAnimator animator;
    /**
     * Reused for every particle on every frame. onDraw sets fillPaint's colour and alpha first,
     * and the other two copy them from it.
     */
    private Paint fillPaint, shadePaint, accentPaint;
    private Random random;
    /**
     * Wall-clock time of the previous animator tick, used to turn tick spacing into seconds.
     */
    private long lastFrameTime;
    private int[] colors;
    /**
     * Shapes kept across frames so drawing allocates nothing per flag.
     */
    private RectF bodyRect = new RectF();
    private RectF cutRect = new RectF();
    private Path leftPath = new Path();
    private Path rightPath = new Path();

    /**
     * Position is in pixels, velocity in pixels per second, gravity in pixels per second squared,
     * rotation in degrees, spin in degrees per second, and alpha on the 0–255 paint scale.
     */
    private static class Particle {
        float posX, posY;
        float velocityX, velocityY;
        int color;
        float size;
        float rotation;
        float spin;
        float gravity;
        float alpha;
    }

    public ConfettiView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        particles = new ArrayList<>();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        shadePaint = new Paint();
        shadePaint.setAntiAlias(true);
        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        random = new Random();
        lastFrameTime = System.currentTimeMillis();
        // color resources used for the confetti palette
        colors = new int[]{
                ContextCompat.getColor(getContext(), 2131099803),
                ContextCompat.getColor(getContext(), 2131100472),
                ContextCompat.getColor(getContext(), 2131099804),
                ContextCompat.getColor(getContext(), 2131099748),
                ContextCompat.getColor(getContext(), 2131099681),
                ContextCompat.getColor(getContext(), 2131099747)
        };
    }

    private void spawnParticles() {
        int centerX = getWidth() / 2;
        // The burst starts horizontally centred and 10% down the view, so a 1080x1920 view gives
        // (540, 192).
        int centerY = (int) (getHeight() * 0.1f);
        int flagCount = 60;

        for (int i = 0; i < flagCount; i++) {
            Particle flag = new Particle();
            flag.posX = centerX;
            flag.posY = centerY;

            // Picks a random direction over the full circle and a speed of 200–600 px/s. Positive
            // sin points down in view coordinates, so about half the flags start moving downward.
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = 200 + random.nextFloat() * 400;
            flag.velocityX = (float) (Math.cos(angle) * speed);
            flag.velocityY = (float) (Math.sin(angle) * speed);

            flag.color = colors[random.nextInt(colors.length)];
            flag.size = 12 + random.nextFloat() * 8;
            flag.rotation = random.nextFloat() * 360;
            // Spin is spread evenly over -360 to 360 degrees per second.
            flag.spin = (random.nextFloat() - 0.5f) * 720;
            flag.gravity = 500 + random.nextFloat() * 300;
            flag.alpha = 255f;

            particles.add(flag);
        }
    }

    /**
     * Uses an explicit iterator so particles can be removed while looping.
     */
    private void updateParticles(float deltaTime) {
        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle flag = iterator.next();

            flag.posX += flag.velocityX * deltaTime;
            flag.posY += flag.velocityY * deltaTime;

            // Position advances with the old velocity before gravity is added, a simple Euler
            // step.
            flag.velocityY += flag.gravity * deltaTime;
            flag.rotation += flag.spin * deltaTime;

            // Fades 85 alpha per second, so a flag starting at 255 is gone after about 3 seconds.
            flag.alpha -= 85 * deltaTime;
            if (flag.alpha < 0) flag.alpha = 0;

            // Damping is applied once per tick whatever deltaTime is. At 60 ticks a second,
            // horizontal speed shrinks to about 74% each second.
            flag.velocityX *= 0.995f;

            // Allows a 100 px margin past the left, right and bottom edges. There is no top bound,
            // since gravity brings rising flags back down.
            if (flag.alpha <= 0 ||
                    flag.posX < -100 ||
                    flag.posX > getWidth() + 100 ||
                    flag.posY > getHeight() + 100) {
                iterator.remove();
            }
        }
    }
    private void drawFlag(Canvas canvas, float size) {
        // The flag is 1.5 × size wide and 0.6 × size tall, centred on the point onDraw translated
        // to. Sizes of 12–20 give 18–30 by 7.2–12 px.
        float width = size * 1.5f;
        float height = size * 0.6f;

        bodyRect.set(-width / 2, -height / 2, width / 2, height / 2);
        canvas.drawRoundRect(bodyRect, height / 4, height / 4, fillPaint);
        // A band across the top quarter of the flag, in the same colour at 70% of the body's
        // alpha, drawn over the body.
        shadePaint.setColor(fillPaint.getColor());
        shadePaint.setAlpha((int) (fillPaint.getAlpha() * 0.7f));
        cutRect.set(-width / 2, -height / 2, width / 2, -height / 4);
        canvas.drawRoundRect(cutRect, height / 4, height / 4, shadePaint);
        drawTriangles(canvas, width, height);
    }

    private void drawTriangles(Canvas canvas, float width, float height) {
        // Two triangles point outward from the short ends, each half the flag's height tall and
        // reaching height/2 past the end, at 80% of the body alpha.
        accentPaint.setColor(fillPaint.getColor());
        accentPaint.setAlpha((int) (fillPaint.getAlpha() * 0.8f));

        leftPath.reset();
        leftPath.moveTo(-width / 2, -height / 4);
        leftPath.lineTo(-width / 2 - height / 2, 0);
        leftPath.lineTo(-width / 2, height / 4);
        leftPath.close();
        canvas.drawPath(leftPath, accentPaint);

        rightPath.reset();
        rightPath.moveTo(width / 2, -height / 4);
        rightPath.lineTo(width / 2 + height / 2, 0);
        rightPath.lineTo(width / 2, height / 4);
        rightPath.close();
        canvas.drawPath(rightPath, accentPaint);
    }

    private void startAnimation() {
        // Stops an earlier run so that only one animator drives the particles.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // Reset here so the first tick measures its delta from this start and not from an earlier
        // run.
        lastFrameTime = System.currentTimeMillis();
        // The animated value is never read; the animator serves only as a six-second frame clock.
        animator = ValueAnimator.ofFloat(0, 6000);
        animator.setDuration(6000);
        animator.addUpdateListener(this::onAnimationUpdate);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the run ends, removes any flags still alive and redraws the empty view.
                particles.clear();
                invalidate();
            }
        });
        animator.start();
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        long currentTime = System.currentTimeMillis();
        // Delta in seconds; ticks 16 ms apart give 0.016.
        float deltaTime = (currentTime - lastFrameTime) / 1000f;
        lastFrameTime = currentTime;

        updateParticles(deltaTime);
        invalidate();
    }

    public void startConfetti() {
        // The spawn point and the culling bounds both come from the view size, so the burst waits
        // until layout has given the view one.
        if (getWidth() == 0 || getHeight() == 0) {
            // not laid out yet: try again on the next frame
            post(this::startConfetti);
        } else {
            restart();
        }
    }

    private void restart() {
        particles.clear();
        spawnParticles();
        startAnimation();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Each flag is drawn in its own translated and rotated frame, and restore keeps that
        // transform from carrying over to the next flag.
        for (Particle flag : particles) {
            fillPaint.setColor(flag.color);
            // The cast drops the fractional part; updateParticles keeps alpha at 0 or above.
            fillPaint.setAlpha((int) flag.alpha);

            canvas.save();
            canvas.translate(flag.posX, flag.posY);
            canvas.rotate(flag.rotation);
            drawFlag(canvas, flag.size);
            canvas.restore();
        }
    }
}
