/*
 * Draws a row of dots in one color and enlarges one of them in turn, giving an indeterminate
 * progress indicator. Attaching to a window starts an endlessly repeating ProgressAnimation, and
 * every frame of it invalidates this view. ProgressAnimationListener advances currentIndex on each
 * repeat and wraps it back to 0 at count. onDraw then draws the dot at currentIndex with
 * activeDotRadius and all others with dotRadius. Sizes are scaled by screen density at
 * construction, and XML attributes can set the color, the dot count and the time per step.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.zalneren.resources.StyleableRes;

public class HorizontalDottedProgress extends View {

    //переменные для управления рисованием
    private int dotSpacing = 20;

    /**
     * Index of the enlarged dot. ProgressAnimationListener writes it and drawDots reads it.
     */
    int currentIndex;

    private int dotRadius = 5;

    private int activeDotRadius = 8;

    /**
     * Number of dots. It is clamped to 1..100 when read from attributes and is the divisor that
     * onSizeChanged uses to spread the dots across the width.
     */
    int count = 10;

    private int duration = 500;

    private int color = Color.parseColor("#fd583f");


    public HorizontalDottedProgress(Context context) {
        super(context);
        initDimensions();
    }

    public HorizontalDottedProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
        readAttributes(context, attrs);
    }

    public HorizontalDottedProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
        readAttributes(context, attrs);
    }

    /**
     * Converts the default dp values to pixels. At density 2, spacing 20 becomes 40, the dot
     * radius 10 and the active radius 16. The compound *= truncates each result back to an int.
     */
    private void initDimensions() {
        float density = getResources().getDisplayMetrics().density;
        dotSpacing *= density;
        dotRadius *= density;
        activeDotRadius *= density;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.HorizontalDottedProgress, 0, 0);

        try {
            color = a.getColor(StyleableRes.HorizontalDottedProgress_color, color);
            count = a.getInteger(StyleableRes.HorizontalDottedProgress_count, count);
            // Clamping examples: a count of 0 becomes 1 and 250 becomes 100. A duration of 50
            // becomes 100 ms and 5000 becomes 3000 ms.
            count = Math.min(Math.max(count, 1), 100);
            duration = a.getInteger(StyleableRes.HorizontalDottedProgress_timeout, duration);
            duration = Math.min(Math.max(duration, 100), 3000);
        }
        finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isShown()) {
            Paint paint = new Paint();
            paint.setColor(color);
            drawDots(canvas, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        beginAnimation();
    }

    private void drawDots(Canvas canvas, Paint paint) {

        for (int i = 0; i < count; i++) {

            int radius = i == currentIndex ? activeDotRadius : dotRadius;
            // The x center is half a spacing plus i spacings, so a spacing of 40 gives 20, 60, 100
            // and so on. The y center is activeDotRadius, which places every dot on the middle
            // line of a view that is 2 * activeDotRadius tall.
            canvas.drawCircle(dotSpacing / 2 + dotSpacing * i, activeDotRadius, radius, paint);

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Replaces the density-based spacing with an even share of the width. For example, a width
        // of 400 with 10 dots gives 40 px per dot.
        dotSpacing = w / count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height is fixed at twice the active radius so the largest dot fits exactly. The
        // width is taken straight from the spec size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 2 * activeDotRadius);
    }

    private void beginAnimation() {

        ProgressAnimation a = new ProgressAnimation(this);
        a.setDuration(duration);
        // Each repeat lasts duration ms and moves the enlarged dot one step through
        // ProgressAnimationListener.
        a.setRepeatCount(Animation.INFINITE);
        a.setInterpolator(new LinearInterpolator());
        a.setAnimationListener(new ProgressAnimationListener(this));

        this.startAnimation(a);
    }


}
