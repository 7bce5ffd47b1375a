/*
 * Draws a filled sine wave rising from the bottom edge and animates it by shifting its phase
 * through one full period every 2 s while the view is attached. Each animation frame updates the
 * phase, reports the wave height at the horizontal centre to an optional listener, and invalidates
 * the view. onDraw then rebuilds the path from the current phase. The animator starts in
 * onAttachedToWindow and is cancelled in onDetachedFromWindow.
 */
package com.ixnelin.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ixnelin.milizu.R;

/**
 * 底部流动的波浪；每一帧把中间位置的波浪高度告诉监听者
 */
public class WaveView extends View {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path path = new Path();
    float amplitude;
    float waveLength;
    float phase;
    ValueAnimator animator;
    OnWaveAnimationListener onWaveAnimationListener;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.white));
        // The amplitude of 8 dp and the wavelength of 300 dp are converted to pixels.
        amplitude = 8 * getResources().getDisplayMetrics().density;
        waveLength = 300 * getResources().getDisplayMetrics().density;
        // The range 0 to 2π is one full phase cycle, so each repeat continues without a jump.
        animator = ValueAnimator.ofFloat(0, (float) (2 * Math.PI));
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                if (onWaveAnimationListener != null) {
                    onWaveAnimationListener.OnWaveAnimation(getWaveHeight(getWidth() / 2f));
                }
                invalidate();
            }
        });
    }

    /**
     * x 处的波浪离底部的高度
     */
    float getWaveHeight(float x) {
        // The height ranges from 0 to 2 * amplitude above the bottom. For example, at density 2
        // the amplitude is 16 px, so heights run from 0 to 32 px; at x = 0 with phase 0, sin is 0
        // and the height is 16.
        return amplitude * (1 + (float) Math.sin(2 * Math.PI * x / waveLength + phase));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        path.reset();
        path.moveTo(0, height);
        // Adds one line segment per pixel column, starting from the bottom-left corner and running
        // across the wave.
        for (int x = 0; x <= width; x++) {
            path.lineTo(x, height - getWaveHeight(x));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator is cancelled before detaching so that the infinite animation stops
        // invalidating a detached view.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    public void setOnWaveAnimationListener(OnWaveAnimationListener onWaveAnimationListener) {
        this.onWaveAnimationListener = onWaveAnimationListener;
    }

    public interface OnWaveAnimationListener {
        void OnWaveAnimation(float y);
    }
}
